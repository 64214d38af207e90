/*
 * Bottom sheet that shows the icon, label and info text for one TourType and, while open, draws
 * the tour's overlay on the map. onCreate reads the arguments and loads the tour from the database
 * on the IO dispatcher; onViewCreated waits for that load if needed, then posts the overlay
 * request to the view. The overlay is added through the map controller from triggerMapEvent and
 * recorded in overlayHandler, and onDestroyView releases it and clears that field.
 */
package tours

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.map.MapViewController
import app.mapping.iconId
import app.mapping.infoTextId
import app.mapping.labelId
import app.mapui.TourOverlayCallbackImpl
import app.storage.AppPreferences
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.database.TourType
import ch.admin.swisstopo.app.shared.map.TourOverlayHandler
import ch.admin.swisstopo.common.BottomSheetFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TourTypeInfoBottomSheetFragment : BottomSheetFragment(
    contentLayoutRes = R.layout.fragment_tour_type_info
) {

    /**
     * Fixed at true, so hasCloseButton always reports a close button.
     */
    private val fullScreen = true
    /**
     * Written by setSheetHeightRatio and read back by getHalfExpandedRatio; 0.5 until set.
     */
    private var peekHeightRatio: Float = 0.5f

    private val backgroundColorRes5 = R.color.primary_4

    private val viewModel: TourDetailViewModel by activityViewModels()
    private lateinit var tourTypeInfoIcon: ImageView
    private lateinit var tourTypeInfoTitle: TextView
    private lateinit var tourTypeInfoText: TextView

    companion object {
        val TAG = TourTypeInfoBottomSheetFragment::class.java.canonicalName

        /**
         * The bundle keys here must match the ones read in onCreate.
         */
        fun newInstance(tourId: Long, tourType: TourType): TourTypeInfoBottomSheetFragment {
            return TourTypeInfoBottomSheetFragment().apply {
                arguments = bundleOf(
                    "ARG_TOUR_ID" to tourId,
                    "ARG_TOUR_TYPE" to tourType,
                )
            }
        }
    }

    private lateinit var tour: TourDetail
    private lateinit var tourType: TourType
    private lateinit var appPreferences: AppPreferences
    private var loadJob: Job? = null
    private var overlayHandler: TourOverlayHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast fails if the arguments or the tour type entry are missing.
        tourType = arguments?.getSerializable("ARG_TOUR_TYPE") as TourType
        // A missing bundle gives id 0, which is still passed to getTour.
        val id: Long = arguments?.getLong("ARG_TOUR_ID") ?: 0L
        // The tour field is set only when this job finishes, so anything reading it must first
        // check isInitialized or join loadJob.
        loadJob = lifecycleScope.launch(Dispatchers.IO) {
            val database = TourDatabaseRepository.getInstance(requireContext()).database
            tour = database.getTour(id)
        }
    }

    override fun hasCloseButton(): Boolean {
        return fullScreen
    }

    override fun setSheetHeightRatio(ratio: Float) {
        peekHeightRatio = ratio
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appPreferences = AppPreferences.getInstance(requireContext())
        // If the load already finished, the overlay is scheduled at once; otherwise the coroutine,
        // tied to the view lifecycle, waits for the load and is cancelled with the view.
        if (this::tour.isInitialized) {
            scheduleOverlay()
        } else {
            viewLifecycleOwner.lifecycleScope.launch {
                loadJob?.join()
                withContext(Dispatchers.Main) {
                    scheduleOverlay()
                }
            }
        }

        tourTypeInfoIcon = view.findViewById(R.id.tour_type_info_icon)!!
        tourTypeInfoTitle = view.findViewById(R.id.tour_type_info_title)!!
        tourTypeInfoText = view.findViewById(R.id.tour_type_info_text)!!

        // The view text is set from tourType, which is ready from onCreate, not from the loaded
        // tour; a null label or info text id becomes 0.
        tourTypeInfoIcon.setImageResource(tourType.iconId())
        tourTypeInfoTitle.setText(tourType.labelId() ?: 0)
        tourTypeInfoText.setText(tourType.infoTextId() ?: 0)
    }

    /**
     * Closing the sheet releases the overlay registered under this fragment and resets the handle,
     * so a later addTourOverlay can create it again. (It was released on every resume, right
     * after it was shown, and stayed on the map after closing.)
     */
    override fun onDestroyView() {
        drawerViewModel.triggerMapEvent {
            clearOverlayHandler(this)
        }
        super.onDestroyView()
    }

    /**
     * Releases the overlay registered with this fragment as ref and clears the field, so
     * addTourOverlay will create it again.
     */
    private fun clearOverlayHandler(mapViewController: MapViewController) {
        OverlayRegistry.releaseTourOverlay(ref = this, overlayHandler = mapViewController.overlayHandler)
        overlayHandler = null
    }

    private fun addTourOverlay(id: Long) {
        // Guard so the fragment adds at most one overlay until clearOverlayHandler resets the
        // field.
        if (overlayHandler != null) return
        // The block runs with the map controller as receiver, which is passed on to createOverlay.
        drawerViewModel.triggerMapEvent {
            createOverlay(id, this)
        }
    }

    private fun createOverlay(id: Long, mapViewController: MapViewController) {
        // The handle returned by the registry is kept both as the guard for addTourOverlay and as
        // the marker of what to release later.
        overlayHandler = OverlayRegistry.showTourOverlay(
            ref = this,
            overlayHandler = mapViewController.overlayHandler,
            tourId = id,
            tourDatabase = viewModel.repository.database,
            tourOverlayCallback = TourOverlayCallbackImpl.getOrCreate(
                requireContext(),
                null
            ),
            logger = false
        )
    }

    override fun getBasePeekHeight() = null

    override fun getBackgroundColorRes(): Int { return backgroundColorRes5 }
    override fun getHalfExpandedRatio(): Float { return peekHeightRatio }


    private fun scheduleOverlay() {
        // Posting defers the call until the view's message queue runs it; requireView throws if
        // the view is already gone when this is called.
        requireView().post {
            showTourOverlay()
        }
    }

    private fun showTourOverlay() {
        // Uses the id of the loaded tour, so it may run only after tour is initialized, as the
        // callers ensure.
        addTourOverlay(tour.id)
    }
}
