/*
 * Shows a bottom sheet for filtering tours. A Compose screen edits tour filters and tag selection
 * through the activity-scoped ToursViewModel and TagsViewModel, and a separate sticky footer shows
 * the matching count and closes the sheet. After layout, an all-tours overlay is created on the
 * map, and each emission of filteredTours pushes the matching tour ids to it. Tapping a tour on
 * that overlay opens its detail sheet. Each map update here runs inside
 * drawerViewModel.triggerMapEvent, and the overlay is hidden when the view is destroyed.
 */
package tours.filter

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import ch.admin.swisstopo.R
import app.mapui.NoOpTourListener
import app.mapui.TourOverlayCallbackImpl
import ch.admin.swisstopo.app.shared.map.AllToursOverlayHandler
import app.storage.TourDatabaseRepository
import app.theme.SwisstopoTheme
import app.ui.binding.ComposeRootBinding
import app.ui.binding.SectionStickyPoiFooterComposeBinding
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.tags.TagsViewModel
import tours.AllToursOverlayController
import tours.TourDetailBottomSheetFragment
import tours.ToursViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class TourFilterBottomSheetFragment : BottomSheetFragment(R.layout.fragment_compose_view, true) {

    /**
     * Set in onViewCreated; the non-null getter below throws if read before then.
     */
    private var _composeBinding: ComposeRootBinding? = null
    private val composeBinding: ComposeRootBinding
        get() = _composeBinding!!

    /**
     * Inflated in onViewCreated and added to bottomButtonLayout, so the footer sits outside the
     * Compose filter content.
     */
    private var _composeHostBinding: SectionStickyPoiFooterComposeBinding? = null
    private val composeHostBinding: SectionStickyPoiFooterComposeBinding
        get() = _composeHostBinding!!

    /**
     * Null until the posted overlay init runs and after onDestroyView, so filtered-tour emissions
     * in those windows reach no overlay through the safe call.
     */
    private var allToursOverlay: AllToursOverlayHandler? = null

    private val filterViewModel: ToursViewModel by activityViewModels()
    /** Tag selection state. */
    private val tagViewModel: TagsViewModel by activityViewModels()

    /**
     * Footer height in pixels, written by the layout listener and read by TourFilterScreen; it
     * stays 0 until the footer is first laid out.
     */
    private val sheetHeight = mutableIntStateOf(0)

    override fun isUsingWhiteBackground(): Boolean = true

    override fun hasCloseButton(): Boolean = true
    /**
     * The stored ratio is what getHalfExpandedRatio later returns; before any call it is 0.5.
     */
    override fun setSheetHeightRatio(ratio: Float) {
        peekRatio = ratio
    }

    /**
     * Returns null while the fragment has no context.
     */
    override fun getBasePeekHeight(): Int? {
        return context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)
    }

    override fun getHalfExpandedRatio(): Float = peekRatio
    private var peekRatio: Float = 0.5f

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The double-bang throws if the inflated layout has no composeContent view.
        _composeBinding = ComposeRootBinding.bind(view.findViewById<View>(R.id.composeContent)!!)
        // Create the all-tours overlay on the map once the view is laid out.
        postOverlayInit()
        // Tied to the view lifecycle, so collection stops when the view is destroyed; each list is
        // turned into an ArrayList of ids for the overlay.
        viewLifecycleOwner.lifecycleScope.launch {
            filterViewModel.filteredTours.collect { tours ->
                drawerViewModel.triggerMapEvent {
                    allToursOverlay?.setCurrentlyShownTours(tours.mapTo(ArrayList()) { it.id })
                }
            }
        }

        // Each callback only forwards to a view model; the screen redraws from the collected
        // flows.
        composeBinding.composeView.setContent {
            SwisstopoTheme {
                TourFilterScreen(
                    setTourFilter = { filter ->
                        filterViewModel.setTourFilter(filter)
                    },
                    removeTourFilter = { key ->
                        filterViewModel.removeFilter(key)
                    },
                    setTagFilter = { tag, selected ->
                        tagViewModel.setTagSelected(tag, selected)
                    },
                    tourFilters = filterViewModel.tourStatistics.collectAsState(),
                    tags = tagViewModel.tagSelectionFlow.collectAsState(),
                    availableTourTypes = filterViewModel.tourTypes.collectAsState(),
                    footerHeightPx = sheetHeight,
                )
            }
        }

        // Number of filtered tours that also match the tag selection; no selection matches all
        val numberOfTours = combine(
            filterViewModel.filteredTours,
            tagViewModel.selectedTagIds,
        ) { tours, selectedTags ->
            tours.count { selectedTags?.contains(it.id) ?: true }
        }

        _composeHostBinding = SectionStickyPoiFooterComposeBinding.inflate(layoutInflater)
        composeHostBinding.footer.setContent {
            SwisstopoTheme {
                // Shows 0 until combine has a value from both flows.
                val tourCount = numberOfTours.collectAsState(0)
                TourFilterFooter(tourCount, { hideSheet() })
            }
        }

        bottomButtonLayout.addView(composeHostBinding.root)

        // Keep the footer height available to the filter screen
        composeHostBinding.root.addOnLayoutChangeListener { footerView, _, _, _, _, _, _, _, _ ->
            sheetHeight.intValue = footerView.height
        }

        // Posted so the sheet expands after the view is attached rather than during creation.
        view.post { applyState(BottomSheetBehavior.STATE_EXPANDED) }
    }

    /**
     * Dropping the reference first stops later collector updates from touching the overlay before
     * it is hidden on the map.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        allToursOverlay = null
        drawerViewModel.triggerMapEvent {
            AllToursOverlayController.hideAllToursOverlay(this@TourFilterBottomSheetFragment, overlayHandler)
        }
    }

    /**
     * Waits for the view's next frame, then for the map event; if the view is already gone nothing
     * is created.
     */
    private fun postOverlayInit() {
        view?.post {
            drawerViewModel.triggerMapEvent {
                val handler = overlayHandler
                val ctx = requireContext()
                val toursDb = TourDatabaseRepository.getInstance(ctx).database
                val tourListenerCallback = TourOverlayCallbackImpl.getOrCreate(
                    context = requireContext(),
                    listener = object : NoOpTourListener() {
                        override fun onTourSelected(tourId: Long) {
                            openTourDetail(tourId)
                        }
                    },
                )
                // If showAllToursOverlay returns null, loadAllTours is skipped and allToursOverlay
                // stays null.
                allToursOverlay = AllToursOverlayController.showAllToursOverlay(
                    overlayOwner = this@TourFilterBottomSheetFragment,
                    overlayHandler = handler,
                    tourDatabase = toursDb,
                    callback = tourListenerCallback,
                )?.apply { loadAllTours() }
            }
        }
    }

    /**
     * Opened from an overlay tour tap; it uses parentFragmentManager, so the detail sheet is shown
     * by the same manager as this one.
     */
    fun openTourDetail(tourId: Long) {
        val fragment = TourDetailBottomSheetFragment.FACTORY.create(tourId)
        fragment.show(parentFragmentManager)
    }

    companion object {
        /**
         * Takes no arguments, since all state comes from activity-scoped view models.
         */
        fun newInstance(): TourFilterBottomSheetFragment = TourFilterBottomSheetFragment()
    }
}
