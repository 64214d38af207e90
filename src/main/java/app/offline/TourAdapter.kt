package app.offline

import android.content.Context
import adapter.BaseItemListAdapter
import adapter.ListItem

class TourAdapter(context: Context) : BaseItemListAdapter(context) {

    fun updateItems(newItems: List<ListItem>) {
        // Take the current list before replacing it, so the diff compares old items against new
        // ones.
        val oldItems: List<ListItem> = items
        updateItems(newItems, OfflineItemDiffCallback(oldItems, newItems))
    }
}
