/*
 * Binds one category search result into the search result card layout and hands the original entry
 * back through the click callback. The category style supplies the icon and title resources, while
 * hasLocation only decides which label text appears. Item id, equality and hash all come from
 * entry.id alone, so two items for the same entry compare equal even when their style or location
 * flag differs.
 */
package home

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ch.admin.swisstopo.R
import ch.admin.swisstopo.net.model.search.SearchResultEntry

import app.transport.model.CategoryStyle

import adapter.ItemViewHolder
import adapter.ListItem

/**
 * A search result list item showing a category, with a label that marks it as nearby or as a category.
 */
class SearchCategoryItem(
    private val entry: SearchResultEntry,
    private val category: CategoryStyle,
    private val hasLocation: Boolean,
    private val onItemClickListener: ((SearchResultEntry) -> Unit),
) : ListItem() {
    override fun bind(viewHolder: ItemViewHolder) {
        viewHolder.findViewById<ImageView>(R.id.category_icon).setImageResource(category.iconResId)

        viewHolder.findViewById<TextView>(R.id.category_title).text = viewHolder.context.getString(category.titleResId)

        viewHolder.findViewById<TextView>(R.id.category_label).apply {
            // The label is made visible on every bind, whatever its earlier state; it reads as the
            // nearby label when hasLocation is true, otherwise as the generic category label.
            visibility = View.VISIBLE
            text = when {
                hasLocation -> viewHolder.context.getString(R.string.location_detail_nearby_location_label)
                else -> viewHolder.context.getString(R.string.search_category_category)
            }
        }

        viewHolder.root.setOnClickListener { onItemClickListener(entry) }
    }

    override fun getItemId(): Long {
        // The id's Int hash is widened to Long, so two different ids with the same hash share an
        // item id.
        return entry.id.hashCode().toLong()
    }

    override fun getLayoutResId(): Int {
        return R.layout.item_search_result_card
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as SearchCategoryItem
        if (entry.id != other.entry.id) return false
        return true
    }

    override fun hashCode(): Int {
        return entry.id.hashCode()
    }
}
