/*
 * Bottom sheet that shows a list of LV95 coordinates as the selection on the map's revisions
 * overlay and lets the user start a report from there. onCreate loads the coordinates from the
 * arguments into the activity-scoped RevisionViewModel and turns the overlay on if the map has no
 * handler for it, noting that in pendingSelection. onStart pushes the view model's coordinates to
 * the overlay. A user close clears the coordinates and the selection. onDestroy clears them and
 * switches the overlay off only when this sheet was the one that enabled it.
 */
package app.revision

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.ui.binding.RevisionLocationBinding
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import com.google.android.material.bottomsheet.BottomSheetBehavior
import revisions.RevisionViewModel
import revisions.report.ReportRevisionFragment

class RevisionLocationFragment :
    BottomSheetFragment(R.layout.fragment_revision_location) {

    /**
     * The half-expanded ratio follows the last offset stored by setSheetHeightRatio and is 0 until
     * that is called.
     */
    override fun getHalfExpandedRatio(): Float = slideOffset

    override fun setSheetHeightRatio(slideOffset: Float) {
        this.slideOffset = slideOffset
    }

    override fun getMaxSlideRatio(): Float = 0.4f

    private val handlesBackPress: Boolean = true

    override fun getBasePeekHeight(): Int? = context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    override fun getDefaultSheetState(): Int =
        BottomSheetBehavior.STATE_EXPANDED

    private val viewModel by activityViewModels<RevisionViewModel>()

    private var binding: RevisionLocationBinding? = null
    private var slideOffset: Float = 0f

    private var zoom: Float = 0F

    private var pendingSelection = false

    /**
     * Only updates the shared view model; the overlay receives the coordinates in onStart.
     */
    fun setCoordinates(lv95Coords: ArrayList<Lv95Coordinate>) {
        viewModel.setCoords(lv95Coords)
    }

    fun setZoom(zoom: Float) {
        this.zoom = zoom
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = RevisionLocationBinding.bind(view.findViewById<View>(R.id.revision_location_root)!!)

        // zoom is read at click time, so the latest setZoom value goes to the report.
        getBinding().createReportButton.setOnClickListener {
            ReportRevisionFragment.newInstance(zoom = zoom).show(
                parentFragmentManager,
                addToBackStack = true
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Coordinates come from the arguments only on first creation, not after a restore.
        if (savedInstanceState == null) {
            // Without coordinate arguments onCreate returns here, and the overlay step below is
            // skipped too.
            val coordinates =
                arguments?.getParcelableArrayList<Lv95Coordinate>("ARG_COORDINATES") ?: return
            viewModel.setCoords(coordinates)
        }

        // Turn the revisions overlay on only if the map does not show it yet
        drawerViewModel.triggerMapEvent {
            // pendingSelection records that this sheet enabled the overlay, so onDestroy undoes
            // only that case.
            if (getRevisionsOverlayHandler() == null) {
                setOverlayEnabled(true)
                pendingSelection = true
            }
        }
    }

    /**
     * The sheet switches the overlay off again when it goes away for good. (This ran in onResume,
     * right after onCreate/onStart had set the coordinates, so they were cleared at once.)
     */
    override fun onDestroy() {
        super.onDestroy()

        if (pendingSelection) {
            drawerViewModel.triggerMapEvent {
                viewModel.setCoords(emptyList())
                setOverlayEnabled(false)
            }
        }
    }

    /**
     * A user close clears the coordinates and the selection but leaves the overlay on.
     */
    override fun onActiveClose(backpressed: Boolean) {
        super.onActiveClose(backpressed)
        drawerViewModel.triggerMapEvent {
            viewModel.setCoords(emptyList())
            getRevisionsOverlayHandler()?.setSelection(arrayListOf())
        }
    }

    override fun onStart() {
        super.onStart()

        drawerViewModel.triggerMapEvent {
            // Converts each LV95 coordinate to the legacy form that the overlay handler takes.
            getRevisionsOverlayHandler()?.setSelection(
                ArrayList(viewModel.coords.value.map { coord -> coord.toLegacyCoordinate() })
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the view is not held after it is destroyed; getBinding throws from here on.
        binding = null
    }

    private fun getBinding() = binding!!

    companion object {

        fun newInstance(
            lv95Coords: ArrayList<Lv95Coordinate>
        ) = RevisionLocationFragment().apply {
            // Keeps any arguments already set and adds the coordinates under ARG_COORDINATES.
            arguments = (arguments ?: Bundle()).apply {
                putParcelableArrayList("ARG_COORDINATES", lv95Coords)
            }
        }
    }
}
