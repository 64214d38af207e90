/*
 * Shows a RecyclerView list of TourListItem entries, where TourOverviewItem rows get a tour view
 * and any other item gets an empty-state view. submitItems diffs the current list against the new
 * one by item id, dispatches the changes, then replaces the backing list. A difference only in
 * isSelected becomes a SelectionChangedPayload, and the payload bind path applies it to the
 * existing holder instead of rebinding the whole row. Clicks and swipes go to the single listener
 * passed to the constructor.
 */
package tours

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.tours.items.ListDiffCallback
import app.tours.items.TourListItem
import app.tours.items.TourOverviewItem
import app.ui.binding.ItemTourOverviewBinding
import app.ui.binding.ItemToursEmptyBinding
import swipe.SwipeCallback
import ch.admin.swisstopo.app.shared.database.TourOverview

class TourOverviewAdapter(
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Carries only the new selection state, so a selection toggle can update a row without a full
     * rebind.
     */
    data class SelectionChangedPayload(val newIsSelected: Boolean?)

    interface OnItemClickListener : SwipeCallback.OnSwipeListener {
        fun onItemClick(tourOverview: TourOverview)
    }

    /**
     * Stable ids come from getItemId, which returns each item's id; ids must be unique across the
     * list.
     */
    init {
        setHasStableIds(true)
    }

    private val items = mutableListOf<TourListItem>()

    fun getItem(position: Int) = items[position]

    /**
     * The diff keys rows by TourListItem::id and runs on the calling thread; the backing list is
     * swapped only after the updates are dispatched.
     */
    fun submitItems(newItems: List<TourListItem>) {
        val diff = DiffUtil.calculateDiff(TourOverviewDiffCallback(items, newItems, TourListItem::id))
        diff.dispatchUpdatesTo(this)
        items.clear()
        items.addAll(newItems)
    }

    override fun getItemCount() = items.size

    override fun getItemId(position: Int) = items[position].id

    override fun getItemViewType(position: Int): Int {
        // Any item that is not a TourOverviewItem falls back to the empty view type.
        return if (items[position] is TourOverviewItem) VIEW_TYPE_TOUR else VIEW_TYPE_EMPTY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_TOUR -> {
                val binding = ItemTourOverviewBinding.inflate(inflater, parent, false)
                TourOverviewViewHolder(binding)
            }

            VIEW_TYPE_EMPTY -> {
                val binding = ItemToursEmptyBinding.inflate(inflater, parent, false)
                WaypointViewHolder(binding)
            }

            else -> {
                error("Invalid view type $viewType")
            }
        }
    }

    /**
     * Only tour rows are bound here; empty-state rows keep what was inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_TOUR -> {
                holder as TourOverviewViewHolder
                val item = items[position] as TourOverviewItem
                holder.bind(item, onItemClickListener)
            }
        }
    }

    /**
     * Only the first payload is checked. With a SelectionChangedPayload, a holder that is not a
     * TourOverviewViewHolder is left unchanged; any other payload goes to super, which falls
     * through to the full two-argument bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val payload = payloads.firstOrNull()
        if (payload is SelectionChangedPayload) {
            val tourView: TourOverviewViewHolder? = holder as? TourOverviewViewHolder
            tourView?.updateSelection(payload.newIsSelected)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Row identity is decided by itemIdProvider; content equality and default payloads come from
     * ListDiffCallback.
     */
    class TourOverviewDiffCallback(
        oldList: List<TourListItem>,
        newList: List<TourListItem>,
        itemIdProvider: (TourListItem) -> Any
    ) : ListDiffCallback<TourListItem>(oldList, newList, itemIdProvider) {

        /**
         * Example: an old tour item with isSelected false and a new one with true produce
         * SelectionChangedPayload(true); if either side is not a tour item, or selection is
         * unchanged, the base payload is returned.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldList[oldItemPosition] as? TourOverviewItem
            val newItem = newList[newItemPosition] as? TourOverviewItem
            if (oldItem != null && newItem != null) {
                if (oldItem.isSelected != newItem.isSelected) {
                    return SelectionChangedPayload(newItem.isSelected)
                }
            }
            return super.getChangePayload(oldItemPosition, newItemPosition)
        }
    }

    companion object {
        private const val VIEW_TYPE_TOUR = 0
        private const val VIEW_TYPE_EMPTY = 1
    }

}
