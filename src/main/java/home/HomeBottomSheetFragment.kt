/*
 * Runs the home bottom sheet, which holds a search field with its result list above a short
 * preview of the user's tours. onViewCreated binds the layout and then wires search and tours;
 * both read shared activity-scoped view models and collect their flows on the view lifecycle
 * scope. Search results are sorted into category, layer and other rows, and picking one records it
 * in the history and either opens a tour's detail sheet or moves the map camera. The tours flow
 * feeds ToursCollector, which shows up to three tours and asks for confirmation before a swipe
 * deletes one.
 */
package home

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseItemListAdapter
import adapter.ListItem
import app.extensions.dpToPx
import app.extensions.resetFocus
import app.recyclerview.headers.HeaderSmallListItem
import app.tours.items.TourOverviewItem
import app.transport.model.CategoryStyle
import app.ui.binding.FragmentHomeBottomSheetBinding
import ch.admin.swisstopo.R
import ch.admin.swisstopo.storage.models.MapPositionAndZoom
import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.common.BottomSheetFragment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import location.ServerException as BackendErrorException
import poi.PoiCategoriesFragment
import swipe.SwipeCallback
import tours.TourOverviewAdapter
import tours.ToursViewModel

class HomeBottomSheetFragment : BottomSheetFragment(R.layout.fragment_home_bottom_sheet) {

    /**
     * Scoped to the activity, so this fragment shares tour state with the tour sheets it opens.
     */
    private val toursViewModel: ToursViewModel by activityViewModels()

    /** The home sheet's search: the same search the routing selection uses. */
    private val homeSearchFragmentViewModel: SearchViewModel by activityViewModels()

    /**
     * Only used to hide the map's layer button while search is active.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * Assigned in onViewCreated; any use before that throws because the property is lateinit.
     */
    private lateinit var binding: FragmentHomeBottomSheetBinding

    /**
     * Built once in setupSearch and placed at the top of the result list whenever the search state
     * carries an offline exception.
     */
    private lateinit var noticeItem: ListItem

    /**
     * Must exist before the tours flow is collected, because ToursCollector and the swipe listener
     * read it.
     */
    private lateinit var toursAdapter: TourOverviewAdapter

    private lateinit var showAllTours: View

    /**
     * Half-expanded ratio returned by getHalfExpandedRatio; it stays 0.4 until setSheetHeightRatio
     * replaces it.
     */
    private var sheetHeightRatio = 0.4f

    private fun createBinding(view: View): FragmentHomeBottomSheetBinding {
        return FragmentHomeBottomSheetBinding.bind(view)
    }

    /**
     * The binding must be assigned first, since both setup methods read views from it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = createBinding(view)
        setupSearch()
        setupTours()
    }

    /**
     * The collapsed peek height comes from a dimension resource and is converted to pixels.
     */
    override fun getBasePeekHeight(): Int? = resources.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    override fun getHalfExpandedRatio(): Float = sheetHeightRatio

    override fun setSheetHeightRatio(ratio: Float) {
        sheetHeightRatio = ratio
    }

    /**
     * Read on each access, so it needs the fragment to be attached to a context.
     */
    private val languageKey: String get() = getString(R.string.language_key)

    private fun setupTours() {
        showAllTours = binding.showAllTours
        toursAdapter = TourOverviewAdapter(object : TourOverviewAdapter.OnItemClickListener {
            override fun onItemClick(tourOverview: TourOverview) = tours.TourDetailBottomSheetFragment.newInstance(tourOverview.id).show(parentFragmentManager)
        })
        binding.toursList.adapter = toursAdapter
        // Both the "show all" link and the button in the empty state open the full tour list.
        showAllTours.setOnClickListener { tours.AllToursFragment.create().show(parentFragmentManager) }
        binding.showNoToursOverviewButton.setOnClickListener { tours.AllToursFragment.create().show(parentFragmentManager) }
        val collector = ToursCollector(binding.noToursLayout, binding.showNoToursOverviewButton, binding.toursList)
        // Collection is cancelled when the view is destroyed, so the collector never touches stale
        // views.
        viewLifecycleOwner.lifecycleScope.launch { toursViewModel.tours.collect(collector) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only multi-item clip data is handled; a result without data or clip data imports
        // nothing.
        val clipData = data?.clipData ?: return
        // Import every selected file one after another
        lifecycleScope.launch {
            for (i in 0 until clipData.itemCount) {
                val uri = clipData.getItemAt(i).uri
                toursViewModel.importTour(uri!!)
            }
        }
    }

    private fun setupSearch() {
        val searchInput = binding.searchInput
        val clearSearch = binding.clearSearch
        val closeSearch = binding.closeSearch
        val searchResultsContainer = binding.searchResultsContainer
        val listContainer = binding.listContainer
        val searchProgress = binding.searchProgress
        val noSearchResults = binding.noSearchResults
        val searchResults = binding.searchResults

        val searchResultAdapter = BaseItemListAdapter()
        searchResults.adapter = searchResultAdapter
        // Reads the location when the user taps, not when the item is built; both actions of the
        // notice item use it.
        val retrySearch = { homeSearchFragmentViewModel.retrySearch(languageKey, sheetDataViewModel.location.value) }
        noticeItem = SearchOfflineErrorItem(
            getString(R.string.search_offline_error_description),
            getString(R.string.search_offline_error_retry),
            requireContext().getColor(R.color.primary_1),
            retrySearch,
            retrySearch,
        )

        // Typing starts the search; the close button ends it.
        searchInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) homeSearchFragmentViewModel.setSearchActive(true, languageKey, sheetDataViewModel.location.value)
        }
        // A null text is passed on as an empty query, and the clear button shows only while there
        // is text.
        searchInput.doAfterTextChanged { text ->
            clearSearch.isVisible = !text.isNullOrEmpty()
            homeSearchFragmentViewModel.onQueryChanged(text?.toString().orEmpty(), languageKey, sheetDataViewModel.location.value)
        }
        // Setting null text fires the text listener above, which sends an empty query.
        clearSearch.setOnClickListener { searchInput.setText(null) }
        // Closing sends no location, unlike the other calls to setSearchActive.
        closeSearch.setOnClickListener { homeSearchFragmentViewModel.setSearchActive(false, languageKey) }

        homeSearchFragmentViewModel.loadingFlow.onEach { isLoading ->
            if (isLoading) {
                searchProgress.show()
            } else {
                searchProgress.hide()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Three cases: no state hides everything, an empty result with a query shows the empty
        // view, and anything else fills the list.
        homeSearchFragmentViewModel.resultFlow.onEach { state ->
            // Leave room for the notice item above the empty state
            noSearchResults.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // For example, with an offline exception the empty view sits 150 dp down, leaving
                // room for the notice row; otherwise it sits 70 dp down.
                topMargin = (if (state?.offlineException == null) 70 else 150).dpToPx
            }
            if (state == null) {
                noSearchResults.isVisible = false
                searchResults.isVisible = false
                searchResultAdapter.clear()
            } else if (state.results.isEmpty() && homeSearchFragmentViewModel.hasQuery) {
                noSearchResults.isVisible = true
                // The list stays visible here only so that the offline notice can show above the
                // empty view.
                searchResults.isVisible = state.offlineException != null
                val items = buildList<ListItem> {
                    if (state.offlineException != null) {
                        add(noticeItem)
                    }
                }
                searchResultAdapter.setItems(items)
            } else {
                // This case also covers empty results without a query, which still show the
                // category preview.
                noSearchResults.isVisible = false
                searchResults.isVisible = true
                val items = buildList<ListItem> {
                    state.offlineException?.let { add(noticeItem) }
                    // Without a query, show the category preview and the search history
                    if (!homeSearchFragmentViewModel.hasQuery) {
                        add(HeaderSmallListItem(R.string.search_categories_preview_title))
                        add(PoiCategoriesHeader(::showPoiCategoryResultsBottomSheet) {
                            PoiCategoriesFragment.newInstance().show(parentFragmentManager)
                        })
                        // Without a query the results are history entries, so their header appears
                        // only when there are some.
                        if (state.results.isNotEmpty()) {
                            add(HeaderSmallListItem(R.string.search_history_title))
                        }
                    }
                    // partition keeps the original order within each group. For example, [location
                    // A, category B, layer C, category D] becomes B, D, C, A.
                    val (categoryResults, otherResults) =
                        state.results.partition { it is SearchResult.CategorySearchResult }
                    val (layerResults, remainingResults) =
                        otherResults.partition { it is SearchResult.LayerSearchResult }
                    for (categoryResult in categoryResults) {
                        val result = categoryResult as SearchResult.CategorySearchResult
                        // The boolean tells the item whether a current location is known.
                        add(SearchCategoryItem(result.entry, result.category, sheetDataViewModel.location.value != null) {
                            showSearchResultDetail(result)
                        })
                    }
                    for (layerResult in layerResults) {
                        val result = layerResult as SearchResult.LayerSearchResult
                        add(SearchResultLayerItem(result.layer, result.entry) {
                            showSearchResultDetail(result)
                        })
                    }
                    for (result in remainingResults) {
                        add(SearchLocationItem(result.toSearchResultItem()) { showSearchResultDetail(result) })
                    }
                }
                searchResultAdapter.setItems(items)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Switches between the search panel and the normal list, and hides the layer button while
        // searching.
        homeSearchFragmentViewModel.activeFlow.onEach { isSearching ->
            closeSearch.isVisible = isSearching
            searchResultsContainer.isVisible = isSearching
            listContainer.isVisible = !isSearching
            homeViewModel.setShowLayerButton(!isSearching)
            // Clearing the text fires the text listener with an empty query, then the focus and
            // the result list are reset.
            if (!isSearching) {
                searchInput.setText(null)
                resetFocus(searchInput)
                searchResultAdapter.clear()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /** A category lists its places nearby, as the categories sheet does; the list adds the category overlay to the map. */
    private fun showPoiCategoryResultsBottomSheet(category: CategoryStyle) {
        // Opens the place list for the category picked in the preview header.
        poi.PoiCategoryResultsBottomSheetFragment.newInstance(category).show(parentFragmentManager)
    }

    /** A chosen result goes into the search history and is shown on the map; a tour opens its detail sheet. */
    private fun showSearchResultDetail(result: SearchResult) {
        // The history entry is written before branching, so tours are recorded too.
        homeSearchFragmentViewModel.addSearchHistoryEntry(result, getString(R.string.search_result))
        if (result is SearchResult.TourSearchResult) {
            tours.TourDetailBottomSheetFragment.newInstance(result.tour.id).show(parentFragmentManager)
            return
        }
        // A result without a coordinate is recorded but does not move the map.
        val coordinate = result.toSearchResultItem().getCoordinate() ?: return
        // A hundredth of the start view's extent (the map's zoom grows with the extent shown).
        val zoom = SEARCH_RESULT_EXTENT / (0.0254 / resources.displayMetrics.xdpi)
        drawerViewModel.triggerMapEvent {
            moveCameraTo(MapPositionAndZoom(coordinate.east, coordinate.north, zoom))
        }
    }


    /**
     * The layout shows only when there is an error. A non-blank server message is preferred over
     * the generic text, and the retry button hides only for server errors that do not allow a
     * retry.
     */
    private fun showSearchError(
        errorCause: Exception?,
        searchServiceErrorLayout: View,
        tryAgainLaterTextView: TextView,
        tryAgainLaterButton: View,
    ) {
        searchServiceErrorLayout.visibility = if (errorCause == null) View.GONE else View.VISIBLE
        val serverException = errorCause as? BackendErrorException
        val errorMessage = serverException?.errorResponse?.message?.takeIf { it.isNotBlank() }
        tryAgainLaterTextView.text = errorMessage ?: getString(R.string.loading_failed)
        when {
            serverException?.errorResponse?.retryAllowed == true -> tryAgainLaterButton.visibility = View.VISIBLE
            serverException != null -> tryAgainLaterButton.visibility = View.GONE
            else -> tryAgainLaterButton.visibility = View.VISIBLE
        }
    }

    /**
     * Receives each tour list from the view model and updates the empty state, the preview rows
     * and the "show all" link.
     */
    private inner class ToursCollector(
        private val noToursLayout: LinearLayout,
        private val showNoToursOverviewButton: ImageButton,
        private val recyclerView: RecyclerView,
    ) : FlowCollector<List<TourOverview>> {

        override suspend fun emit(tours: List<TourOverview>) {
            if (tours.isEmpty()) {
                noToursLayout.visibility = View.VISIBLE
                // An empty list clears the preview and hides the overview button, leaving only the
                // empty-state layout.
                toursAdapter.submitItems(emptyList())
                showNoToursOverviewButton.visibility = View.GONE
            } else {
                noToursLayout.visibility = View.GONE
                showNoToursOverviewButton.visibility = View.VISIBLE
                // At most the first three tours are shown, each wrapped with a null second
                // argument.
                toursAdapter.submitItems(tours.take(3).map { TourOverviewItem(it, null) })
                ItemTouchHelper(
                    SwipeCallback(TourSwipeCallback(), recyclerView),
                ).attachToRecyclerView(recyclerView)
            }
            // For example, 4 tours show 3 rows plus the link, while 3 tours hide the link.
            showAllTours.visibility = if (tours.size > 3) View.VISIBLE else View.GONE
        }

        private inner class TourSwipeCallback : SwipeCallback.OnSwipeListener {

            /**
             * The row is redrawn first so it snaps back while the dialog is open; the tour is
             * deleted only if the user confirms.
             */
            override fun onSwipedStart(adapterPosition: Int) {
                super.onSwipedStart(adapterPosition)
                toursAdapter.notifyItemChanged(adapterPosition)
                val item = toursAdapter.getItem(adapterPosition)
                if (item is TourOverviewItem) {
                    // A row without a tour shows no dialog.
                    val tourOverview = item.tour ?: return
                    // The tour title replaces the {TOUR} placeholder in the confirmation message.
                    AlertDialog.Builder(requireContext())
                        .setMessage(
                            getString(R.string.delete_tour_confirmation_alert_message).replace(
                                "{TOUR}",
                                tourOverview.title,
                            ),
                        )
                        .setPositiveButton(
                            R.string.delete_tour_confirmation_delete_button,
                        ) { dialog, _ ->
                            // delete the respective tour
                            onDeleteConfirmed(tourOverview, dialog)
                        }
                        .setNegativeButton(
                            R.string.delete_tour_confirmation_cancel_button,
                        ) { dialog, _ ->
                            // cancel deletion
                            onCancelConfirmed(dialog)
                        }.show()
                }
            }

            private fun onDeleteConfirmed(tourOverview: TourOverview, dialog: DialogInterface) {
                // The delete goes to the shared view model by id; this fragment does not edit the
                // adapter itself.
                toursViewModel.deleteTour(tourOverview.id)
            }

            private fun onCancelConfirmed(dialog: DialogInterface) {
            }
        }
    }

    companion object {
        /** Extent factor of the view the map moves to for a chosen search result (start view: 180). */
        private const val SEARCH_RESULT_EXTENT = 1.8

        /**
         * Takes no arguments, so a new instance needs no bundle setup.
         */
        fun newInstance(): HomeBottomSheetFragment = HomeBottomSheetFragment()
    }
}
