package home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import adapter.BaseItemListAdapter
import adapter.ListItem
import app.extensions.dpToPx
import app.extensions.resetFocus
import app.recyclerview.headers.HeaderSmallListItem
import app.transport.model.CategoryStyle
import app.ui2.BaseFragment
import ch.admin.swisstopo.R
import ch.admin.swisstopo.databinding.FragmentHomeBottomSheetBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import poi.PoiCategoriesFragment
import poi.data.PoiCategory
import tours.ToursViewModel

class HomeBottomSheetFragment : BaseFragment<FragmentHomeBottomSheetBinding>(R.layout.fragment_home_bottom_sheet) {

    private val toursViewModel: ToursViewModel by activityViewModels()

    private val homeSearchFragmentViewModel: HomeSearchFragmentViewModel by viewModels()

    private lateinit var noticeItem: ListItem

    /**
     * The style is built on first use because requireContext() throws before the fragment is
     * attached.
     */
    private val categoryStyle by lazy {
        CategoryStyle(
            requireContext(),
            R.dimen.recyclerview_poi_category_chip_radius,
            R.dimen.recyclerview_poi_category_icon_size,
            R.dimen.recyclerview_poi_category_icon_padding,
            R.dimen.recyclerview_poi_category_height,
            R.dimen.recyclerview_poi_category_margin
        )
    }

    override fun createBinding(view: View): FragmentHomeBottomSheetBinding {
        return FragmentHomeBottomSheetBinding.bind(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSearch()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying clipData are imported; a result without clipData imports nothing.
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

        // These collectors are bound to the view lifecycle because they touch binding views that
        // go away with it.
        homeSearchFragmentViewModel.query.onEach { text ->
            clearSearch.isVisible = text.isNotEmpty()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        homeSearchFragmentViewModel.isLoading.onEach { isLoading ->
            if (isLoading) {
                searchProgress.show()
            } else {
                searchProgress.hide()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        homeSearchFragmentViewModel.searchState.onEach { state ->
            // Leave room for the notice item above the empty state
            noSearchResults.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // A notice adds 80 dp of room (150 instead of 70) so the empty-state view does not
                // overlap it.
                topMargin = dpToPx(if (state?.notice == null) 70 else 150)
            }
            // A null state clears everything, leaving neither the list nor the empty state
            // visible.
            if (state == null) {
                noSearchResults.isVisible = false
                searchResults.isVisible = false
                searchResultAdapter.clear()
            } else if (state.results.isEmpty() && homeSearchFragmentViewModel.hasQuery) {
                noSearchResults.isVisible = true
                searchResults.isVisible = state.notice != null
                val items = buildList<ListItem> {
                    if (state.notice != null) {
                        add(noticeItem)
                    }
                }
                searchResultAdapter.setItems(items)
            } else {
                noSearchResults.isVisible = false
                searchResults.isVisible = true
                val items = buildList<ListItem> {
                    state.notice?.let { add(noticeItem) }
                    // Without a query, show the category preview and the search history
                    if (!homeSearchFragmentViewModel.hasQuery) {
                        add(HeaderSmallListItem(R.string.search_categories_preview_title))
                        add(PoiCategoriesPreviewItem(::showPoiCategoryResultsBottomSheet) {
                            PoiCategoriesFragment.newInstance().show(parentFragmentManager)
                        })
                        // Without a query, the results are listed under the history header, so the
                        // header is added only when there are entries.
                        if (state.results.isNotEmpty()) {
                            add(HeaderSmallListItem(R.string.search_history_title))
                        }
                    }
                    // Partition keeps the original order within each group, so [A, C1, L1, C2] (C
                    // = category, L = layer, A = other) is shown as C1, C2, L1, A.
                    val (categoryResults, otherResults) =
                        state.results.partition { it is SearchResult.CategorySearchResult }
                    val (layerResults, remainingResults) =
                        otherResults.partition { it is SearchResult.LayerSearchResult }
                    for (categoryResult in categoryResults) {
                        // This cast cannot fail because the partition above kept only
                        // CategorySearchResult entries here; the same holds for the layer cast
                        // below.
                        val result = categoryResult as SearchResult.CategorySearchResult
                        add(CategorySearchResultItem(result.title, result.entries, categoryStyle) {
                            showSearchResultDetail(result)
                        })
                    }
                    for (layerResult in layerResults) {
                        val result = layerResult as SearchResult.LayerSearchResult
                        add(LayerSearchResultItem(result.title, result.layers) {
                            showSearchResultDetail(result)
                        })
                    }
                    for (result in remainingResults) {
                        add(SearchResultItem(result, ::showSearchResultDetail))
                    }
                }
                searchResultAdapter.setItems(items)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        homeSearchFragmentViewModel.isSearching.onEach { isSearching ->
            closeSearch.isVisible = isSearching
            searchResultsContainer.isVisible = isSearching
            listContainer.isVisible = !isSearching
            // Leaving search resets the input, focus and list so the next search starts empty.
            if (!isSearching) {
                searchInput.setText(null)
                resetFocus(searchInput)
                searchResultAdapter.clear()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showPoiCategoryResultsBottomSheet(category: PoiCategory) {
        homeSearchFragmentViewModel.selectCategory(category)
    }

    private fun showSearchResultDetail(result: SearchResult) {
        homeSearchFragmentViewModel.selectSearchResult(result)
    }
}
