/*
 * Binds one sort option row: its background, label text and colour, and an arrow showing the
 * order, all switched by whether the option is selected. Taps are forwarded to the adapter as the
 * holder's current position.
 */
package app.tours.sorting

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourSortOrder
import ch.admin.swisstopo.app.shared.database.TourSortType
import app.ui.binding.SortingItemBinding
import androidx.core.content.ContextCompat

class SortingViewHolder(val binding: SortingItemBinding, onItemCheckedChangeListener: (Int) -> Unit) : RecyclerView.ViewHolder(binding.root) {

    init {
        // The listener is set once per holder, and the position is read at click time, so a
        // recycled holder reports the row it currently shows.
        binding.root.setOnClickListener { handleClick(onItemCheckedChangeListener, this, it) }
    }

    fun bindItem(item: SortingItem) {
        val isSelected = item.isSelected
        binding.container.setBackgroundResource(if (isSelected) R.drawable.bg_rounded_primary_3_ripple else R.drawable.ripple_rounded_medium)
        binding.itemSortingOrderIcon.apply {
            // INVISIBLE rather than GONE keeps the icon's space, so labels line up across selected
            // and unselected rows.
            visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            rotation = if (item.tourSorting.order == TourSortOrder.DESCENDING) 180f else 0f
        }
        binding.label.apply {
            setText(
                when (item.tourSorting.type) {
                    TourSortType.LAST_MODIFIED -> R.string.filter_sort_option_last_modified
                    TourSortType.DURATION -> R.string.filter_sort_option_duration
                    TourSortType.DISTANCE -> R.string.filter_sort_option_distance
                    TourSortType.ALPHABETIC -> R.string.filter_sort_option_alphabetic
                    TourSortType.LAST_CREATED -> R.string.filter_sort_option_last_created
                }
            )
            setTextColor(ContextCompat.getColor(context, if (isSelected) R.color.primary_1 else R.color.content))
        }
        if (isSelected) {
            item.tourSorting.order
        }
    }

    companion object {

        private fun handleClick(listener: (Int) -> Unit, holder: SortingViewHolder, view: View) {
            listener(holder.bindingAdapterPosition)
        }
    }
}
