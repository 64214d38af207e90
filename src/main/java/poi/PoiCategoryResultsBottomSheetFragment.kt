/*
 * Shows nearby points of interest of one category in a bottom sheet and reloads them when the map
 * moves or the sheet is expanded. The category comes from the arguments set by newInstance. The
 * view model's state stream decides which of the loading, empty, list or error views is visible. A
 * debounced camera listener is registered between onStart and onStop and calls
 * triggerCenterUpdate. That method asks for new results only after the map center has moved at
 * least 50 metres. Every request goes through triggerNearbyRequest, which records the center it
 * used.
 */
package poi

import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseItemListAdapter
import app.util2.BottomSheetSlideListener
import app.extensions.toSearchItem
import app.location2.LocationDetailBottomSheetFragment
import app.map.DebouncedBoundsListener
import app.transport.model.CategoryStyle
import app.util.collectWhenStarted
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import location.ServerException as BackendErrorException
import app.retrofit.cron.ResourceState
import com.google.android.material.bottomsheet.BottomSheetBehavior

class PoiCategoryResultsBottomSheetFragment :
    BottomSheetFragment(R.layout.fragment_poi_category_results) {

    private val viewModel by viewModels<PoiOverviewViewModel>()

    override val hasCloseButton: Boolean = true
    override fun needsSheetInit(): Boolean = true
    override fun getBackgroundColorRes(): Int = R.color.primary_3
    /**
     * Starts at 0.5, is replaced by whatever setSheetHeightRatio receives and is returned by
     * getHalfExpandedRatio.
     */
    private var halfExpandedRatio: Float = 0.5f

    private lateinit var category: CategoryStyle
    /**
     * Map center of the last request. It is null until the first request, so the first camera
     * change always triggers a load.
     */
    private var lastCenterLocation: Location? = null

    private val cameraListener = DebouncedBoundsListener(200)
    /**
     * True once a reload has run since the sheet last collapsed, so moving through several
     * non-collapsed states loads only once. It is reset when the sheet collapses again.
     */
    private var isSheetHidden: Boolean = false

    override fun getHalfExpandedRatio(): Float = halfExpandedRatio

    override fun setSheetHeightRatio(ratio: Float) {
        halfExpandedRatio = ratio
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument throws the explicit exception. A name that is not a CategoryStyle
        // constant makes valueOf throw as well, so the fragment must be built with newInstance.
        category = arguments?.getString(ARG_CATEGORY)?.let { CategoryStyle.valueOf(it) }
            ?: throw IllegalArgumentException("Category is required")
    }

    override fun onStart() {
        super.onStart()
        drawerViewModel.triggerMapEvent {
            getMapState().mapInterface.camera.addListener(cameraListener)
        }
    }

    override fun onStop() {
        super.onStop()
        drawerViewModel.triggerMapEvent {
            getMapState().mapInterface.camera.removeListener(cameraListener)
        }
        // Drops a callback still waiting in the debouncer, so no reload fires after the sheet has
        // stopped.
        cameraListener.cancelPending()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        drawerViewModel.applyPendingPoiCategory()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.poi_category_icon)!!.apply {
            setImageResource(category.iconRes)
        }
        view.findViewById<TextView>(R.id.poi_category_results_title)!!.apply {
            text = getString(category.titleRes)
        }
        val subtitle = view.findViewById<TextView>(R.id.poi_category_results_subtitle)!!
        // The category overlay is added only when PoiSearchState has no category set.
        if (PoiSearchState.category == null) {
            drawerViewModel.addPoiCategoryOverlay(category)
        }

        // Camera bound changes, after debouncing, go to triggerCenterUpdate, which ignores small
        // moves.
        cameraListener.setBoundsCallback { triggerCenterUpdate() }

        val listView = findView<RecyclerView>(R.id.close_pois_list)
        val adapter = BaseItemListAdapter(requireContext())
        listView.adapter = adapter

        val loadingView = findView<ContentLoadingProgressBar>(R.id.close_pois_loading)
        val emptyView = findView<View>(R.id.close_pois_result_empty)
        val errorContainer = findView<View>(R.id.close_pois_error_container)
        val errorTextView = errorContainer.findViewById<TextView>(R.id.close_pois_error_text)!!
        val retryButton = errorContainer.findViewById<View>(R.id.close_pois_error_retry)!!

        viewLifecycleOwner.collectWhenStarted(viewModel.state) { state ->
            when (state) {
                is ResourceState.Loading -> {
                    loadingView.show()
                    emptyView.isVisible = false
                    listView.isVisible = false
                    errorContainer.isVisible = false
                    // Old items are cleared so a stale list does not reappear when the list is
                    // shown again.
                    adapter.clear()
                }

                is ResourceState.Result -> {
                    loadingView.hide()
                    val data = state.data
                    val results = data.results
                    // The subtitle follows the result's isLocationNearViewPort flag, whether or
                    // not there are results.
                    subtitle.isVisible = data.isLocationNearViewPort
                    if (results.isEmpty()) {
                        emptyView.isVisible = true
                        listView.isVisible = false
                        errorContainer.isVisible = false
                        adapter.clear()
                    } else {
                        emptyView.isVisible = false
                        listView.isVisible = true
                        errorContainer.isVisible = false
                        // Read once, so every item in this result set gets the same user location.
                        // It is null when location is not available.
                        val centerLocationCopy = getLastKnownLocation()
                        adapter.setItems(results.map {
                            // Tapping an entry opens a search item sheet when the entry maps to
                            // base-layer data. Otherwise it opens a location detail sheet, and
                            // nothing opens if toLocation returns null.
                            ClosePoiResultItem(it, category, centerLocationCopy) { entry ->
                                val label = getString(category.labelRes)
                                val data = entry.toPoiBaseLayerData()
                                if (data != null) {
                                    val searchItem = data.toSearchItem(label, entry.id)
                                    searchItem.showSheet(parentFragmentManager, allowStateLoss = true)
                                } else {
                                    val fallbackLabel = getString(category.labelRes)
                                    entry.toLocation(getString(R.string.language_key), fallbackLabel)?.let { poi ->
                                        LocationDetailBottomSheetFragment.newInstance(poi)
                                            .showSheet(parentFragmentManager, allowStateLoss = true)
                                    }
                                }
                            }
                        })
                    }
                }

                is ResourceState.Error -> {
                    val exception = state.exception
                    loadingView.hide()
                    emptyView.isVisible = false
                    listView.isVisible = false
                    errorContainer.isVisible = true
                    // A BackendErrorException with a non-blank message shows that message. Any
                    // other exception, or a blank message, shows the generic loading_failed text.
                    val errorMessage = (exception as? BackendErrorException)
                        ?.errorResponse
                        ?.message
                        ?.takeIf { it.isNotBlank() }
                        ?: getString(R.string.loading_failed)
                    errorTextView.text = errorMessage
                    // Retry is hidden only for a backend error whose response forbids retrying.
                    // Any exception that is not a BackendErrorException always shows the button.
                    val showRetry = exception !is BackendErrorException || exception.errorResponse.retryAllowed
                    retryButton.isVisible = showRetry
                    adapter.clear()
                }
            }
        }

        retryButton.setOnClickListener {
            triggerNearbyRequest()
            // Marks the reload as done, so the next non-collapsed sheet state does not trigger
            // another one before the sheet collapses.
            isSheetHidden = true
        }
        // Reload once when the sheet leaves the collapsed state
        addBottomSheetCallback(object : BottomSheetSlideListener() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Example: going from collapsed to half expanded loads once and sets the flag. A
                // further move to expanded is skipped, and collapsing clears the flag.
                if (newState != BottomSheetBehavior.STATE_COLLAPSED && !isSheetHidden) {
                    triggerNearbyRequest()
                    isSheetHidden = true
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    isSheetHidden = false
                }
            }
        })
    }

    // Collapsed height covers the drag indicator, title and subtitle; falls back to the default height
    override fun getBasePeekHeight(): Int? {
        val context = context ?: return null
        val dragIndicator = findView<View>(R.id.bottom_sheet_drag_indicator) ?: return null
        val title = findView<View>(R.id.poi_category_results_title) ?: return null
        val subtitle = findView<View>(R.id.poi_category_results_subtitle) ?: return null
        // Adds the drag indicator with its top and bottom margins, the title, and the subtitle
        // with its bottom margin. Views that are not laid out yet count as 0.
        val height = dragIndicator.height +
            ((dragIndicator.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) +
            ((dragIndicator.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
            title.height +
            subtitle.height +
            ((subtitle.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        // A sum of zero means nothing has been measured yet, so the default collapsed height
        // dimension is used.
        if (height != 0) {
            return height
        }
        return context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)
    }

    private fun getLastKnownLocation(): Location? {
        // The current location is returned only when the sheet data view model reports location as
        // available; otherwise the result is null.
        if (sheetDataViewModel.isLocationAvailable) {
            return sheetDataViewModel.currentLocation.value
        }
        return null
    }

    private fun isMovedSignificantly(newCenterLocation: Location): Boolean {
        val location = lastCenterLocation ?: return true
        val distance = location.distanceTo(newCenterLocation)
        // distanceTo measures in metres. For example, a move of 30 m returns false and one of 60 m
        // returns true. With no previous center the result is true.
        return distance >= 50
    }

    private fun triggerCenterUpdate() {
        drawerViewModel.triggerMapEvent {
            val newCenterLocation = getLocation(this)
            // Small moves stop here. The center is stored only when a reload follows, so drift is
            // measured against the last requested center.
            if (!isMovedSignificantly(newCenterLocation)) return@triggerMapEvent
            lastCenterLocation = newCenterLocation
            triggerNearbyRequest()
        }
    }

    private fun triggerNearbyRequest() {
        drawerViewModel.triggerMapEvent {
            val mapCenterLocation = getLocation(this)
            // Stored here as well, so reloads from retry and from the sheet also reset the
            // reference point used by isMovedSignificantly.
            lastCenterLocation = mapCenterLocation
            // locationPresent is true only when a user location is known and zoomToLocation
            // returns true; in every other case it is false.
            val locationPresent = getLastKnownLocation()?.let {
                zoomToLocation(it, 0.1f)
            } ?: false
            // The map's zoom level is passed as the page size, and a zero or negative level falls
            // back to 1000.
            val pageSize = getZoomLevel().takeIf { it > 0 } ?: 1000
            viewModel.loadClosePois(
                locationPresent,
                mapCenterLocation.latitude,
                mapCenterLocation.longitude,
                category,
                pageSize
            )
        }
    }

    companion object {
        private const val ARG_CATEGORY = "ARG_CATEGORY"

        /**
         * The category is stored by its enum name so that onCreate can restore it with valueOf,
         * also after the fragment is recreated.
         */
        fun newInstance(category: CategoryStyle): PoiCategoryResultsBottomSheetFragment {
            return PoiCategoryResultsBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CATEGORY, category.name)
                }
            }
        }
    }
}
