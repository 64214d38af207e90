/*
 * Shows a bottom sheet listing every tour sort type, marks the one held in the activity-scoped
 * view model as selected, and writes the user's choice back to it. When the view is created, it
 * binds the layout, fills the list, and then expands the sheet. Tapping an item updates the view
 * model first and then rebuilds the list from it. Sheet height ratios come from measuring the list
 * content.
 */
package tours

import android.os.Bundle
import android.view.View
import androidx.core.view.marginTop
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.database.TourSortType
import ch.admin.swisstopo.app.shared.database.TourSorting
import ch.admin.swisstopo.common.BottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.ui.binding.AllToursBinding
import androidx.core.view.WindowInsetsCompat
import app.tours.sorting.SortingAdapter
import app.tours.sorting.SortingItem
import app.tours.sorting.SortingItemAnimator

class TourSortingBottomSheet : BottomSheetFragment(R.layout.fragment_tour_sorting_bottom_sheet) {

    companion object {
        fun newInstance(): TourSortingBottomSheet {
            return TourSortingBottomSheet()
        }
    }

    private val viewModel by activityViewModels<ToursViewModel>()

    private lateinit var sortingAdapter: SortingAdapter
    private var binding: AllToursBinding? = null

    private var slideOffset = 0.0f

    override fun hasCloseButton() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = AllToursBinding.bind(view.findViewById<View>(R.id.sorting_root)!!)
        setupRecyclerView()
        // Posting defers expansion until after layout, when the root has a width and height for
        // getMaxSlideRatio to measure.
        view.post { expandSheet() }
    }

    override fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        // Bottom padding keeps the last row clear of the system bars and display cutout.
        binding!!.sortingRecyclerView.updatePadding(bottom = insets.bottom)
    }

    override fun setSheetHeightRatio(value: Float) {
        // The stored value is returned by getHalfExpandedRatio, so the half-expanded height
        // follows whatever ratio the base class reports here.
        slideOffset = value
    }

    override fun getBasePeekHeight(): Int = 0

    /**
     * The ratio is the content bottom divided by the root height plus its top margin, clamped to
     * 0..1. For example, 300 px of content below a 100 px holder top, in a 900 px root with a 100
     * px margin, gives 400/1000 = 0.4.
     */
    override fun getMaxSlideRatio(): Float {
        val root = view ?: return 0.4f
        val binding = binding ?: return 0.4f
        val contentHolderTop = getContentHolderTop() ?: return 0.4f

        // An unspecified height makes measuredHeight the list's full natural height at the sheet's
        // exact width.
        binding.sortingRoot.measure(
            View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val logoBottom = binding.sortingRoot.measuredHeight + contentHolderTop

        val maxHeight = logoBottom.toFloat() / (root.height + root.marginTop)
        return maxHeight.coerceIn(0f, 1f)
    }

    override fun getHalfExpandedRatio(): Float = slideOffset

    private fun expandSheet() {
        applyState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * setSorting runs before the rebuild, so updateSortingList reads the new selection.
     */
    private fun onSortingSelected(sorting: TourSorting): Unit = viewModel.setSorting(sorting).also {
        updateSortingList()
    }

    private fun updateSortingList() {
        val selection = viewModel.sorting.value
        // Only the selected type keeps the user's chosen order.
        val items = TourSortType.entries.map { type ->
            val isSelected = selection.type == type
            // Unselected types show their default order
            val order = if (isSelected) selection.order else TourDatabase.standardOrder(type)
            val sorting = TourSorting(order, type)
            SortingItem(sorting, isSelected)
        }
        sortingAdapter.submitItems(items)
    }

    private fun setupRecyclerView() {
        // Without a context, this returns before the adapter is created.
        val ctx = context ?: return
        val layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
        sortingAdapter = SortingAdapter(::onSortingSelected)

        binding!!.sortingRecyclerView.apply {
            this.layoutManager = layoutManager
            adapter = sortingAdapter
            itemAnimator = SortingItemAnimator()
        }
        updateSortingList()
    }

}
