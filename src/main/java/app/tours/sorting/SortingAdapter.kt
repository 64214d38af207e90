/*
 * Shows the tour sort options in a RecyclerView and turns taps into sort choices. It maps a tapped
 * position to a TourSorting and hands that to the listener. It never changes its own list, so the
 * caller must call submitItems to show the new selection.
 */
package app.tours.sorting

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourSorting
import app.extensions.flipSortOrder
import app.tours.items.SimpleDiffUtilCallback
import app.ui.binding.SortingItemBinding

class SortingAdapter(val onSortingSelectedListener: (tourSorting: TourSorting) -> Unit) :
    RecyclerView.Adapter<SortingViewHolder>() {

    private val items: MutableList<SortingItem> = mutableListOf()

    /**
     * Positions outside the list, such as NO_POSITION (-1) from an unbound holder, are dropped.
     * Tapping an unselected option reports its sorting as stored, and tapping the selected one
     * reports it with the order flipped. For example, with item 2 selected, tapping 2 gives the
     * reversed order and tapping 0 gives item 0's sorting. With nothing selected, indexOfFirst
     * returns -1, so every tap counts as new.
     */
    private val onItemClickListener: (Int) -> Unit = { itemPosition: Int ->
        if (itemPosition in items.indices) {
            val selectedSorting = items[itemPosition].tourSorting
            val previousSelection = items.indexOfFirst { it.isSelected }
            val isNewSelection = itemPosition != previousSelection
            val itemSorting = if (isNewSelection) {
                selectedSorting
            } else {
                selectedSorting.flipSortOrder()
            }
            onSortingSelectedListener(itemSorting)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortingViewHolder {
        val binding: SortingItemBinding = SortingItemBinding.bind(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sorting, parent, false)
        )
        return SortingViewHolder(binding, onItemClickListener)

    }

    override fun onBindViewHolder(holder: SortingViewHolder, position: Int) {
        holder.bindItem(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun submitItems(updatedItems: List<SortingItem>) {
        // The diff is computed from the old list before it is replaced, with a selector that gives
        // each item's sort type.
        val diffCallback = SimpleDiffUtilCallback(items, updatedItems, { tourSorting.type })
        val result = DiffUtil.calculateDiff(diffCallback)
        result.dispatchUpdatesTo(this)

        items.clear()
        items.addAll(updatedItems)
    }
}
