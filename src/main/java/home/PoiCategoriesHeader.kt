/*
 * A list header that shows a row of category preview buttons followed by a more button. Each bind
 * rebuilds the buttons from CategoryStyle.previewCategories() inside a flex container and wires
 * the two callbacks.
 */
package home

import android.view.LayoutInflater
import android.widget.ImageButton
import app.list.ItemViewHolder
import app.list.ListItem
import app.transport.model.CategoryStyle
import ch.admin.swisstopo.R
import com.google.android.flexbox.FlexboxLayout

class PoiCategoriesHeader(
    private val onCategoryClicked: (CategoryStyle) -> Unit,
    private val onMoreClicked: () -> Unit,
) : ListItem() {
    override val stableId: Long get() = 192946011
    override val layoutId: Int get() = R.layout.item_poi_categories_header

    override fun bind(viewHolder: ItemViewHolder) {
        val container = viewHolder.findView(R.id.poi_categories_container) as FlexboxLayout
        val moreButton = viewHolder.findView(R.id.poi_category_more_button) as ImageButton
        // Clearing first stops repeated binds from stacking buttons; the more button, looked up
        // before clearing, is added back last so it always ends the row.
        container.removeAllViews()
        val inflater = LayoutInflater.from(viewHolder.context)
        CategoryStyle.previewCategories().forEach { category ->
            val button =
                (inflater.inflate(
                    R.layout.item_poi_category_preview_button,
                    container,
                    false
                ) as ImageButton).apply {
                    setImageResource(category.iconRes)
                    contentDescription = viewHolder.context.getString(category.nameRes)
                    setOnClickListener { onCategoryClicked(category) }
                }
            container.addView(button)
        }
        container.addView(moreButton)
        moreButton.setOnClickListener { onMoreClicked() }
    }

    /**
     * Any two instances are equal and share one hash, so list diffing treats the header as
     * unchanged even when its callbacks differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return 192946011
    }
}
