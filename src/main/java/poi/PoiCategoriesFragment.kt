/*
 * A bottom sheet listing every category from CategoryStyle.all(). Picking one closes the drawer
 * and opens the results sheet for that category. It opens fully expanded. Its half-expanded ratio
 * is whatever setSheetHeightRatio last stored, and its peek height is measured from the drag
 * indicator.
 */
package poi

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.transport.model.CategoryStyle
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior

class PoiCategoriesFragment : BottomSheetFragment(R.layout.fragment_poi_categories) {

    companion object {
        fun newInstance(): PoiCategoriesFragment = PoiCategoriesFragment()
    }

    private val expandable: Boolean = true
    /**
     * Starts at half height until setSheetHeightRatio replaces it.
     */
    private var peekRatio = 0.5f

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout must contain this view, or the non-null assertion throws.
        val recyclerView = view.findViewById<RecyclerView>(R.id.poi_categories_recycler_view)!!
        recyclerView.adapter = PoiCategoryAdapter(
            categories = CategoryStyle.all(),
            onCategoryClick = this::showPoiList
        )
    }

    override fun setSheetHeightRatio(ratio: Float) {
        peekRatio = ratio
    }

    override fun getHalfExpandedRatio(): Float =
        peekRatio

    override fun getDefaultSheetState(): Int =
        BottomSheetBehavior.STATE_EXPANDED

    /**
     * Sums the indicator height, its top and bottom margins and spacing_medium_large, e.g. 24 + 8
     * + 8 + 16 = 56 px. Returns null when detached or when the indicator is absent, and falls back
     * to the default collapsed height if the sum is zero.
     */
    override fun getBasePeekHeight(): Int? {
            val context = context ?: return null

            val indicator = findView<View>(R.id.bottom_sheet_drag_indicator) ?: return null
            return indicator.height.plus((indicator.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                .plus((indicator.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                .plus(context.resources.getDimensionPixelSize(R.dimen.spacing_medium_large))
                .takeIf { it != 0 }
                ?: run {
                    context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)
                }
        }


    /**
     * Closes the drawer before showing the results sheet on the parent fragment manager.
     */
    private fun showPoiList(category: CategoryStyle) {
        drawerViewModel.closeDrawer()
        PoiCategoryResultsBottomSheetFragment.newInstance(category).show(
            parentFragmentManager
        )
    }
}
