package app.offline

import android.content.Context
import adapter.BaseItemListAdapter
import adapter.ListItem
import androidx.recyclerview.widget.DiffUtil

class TourAdapter(context: Context) : BaseItemListAdapter(context) {

    fun updateItems(newItems: List<ListItem>) {
        // Take the current list before replacing it, so the diff compares old items against new
        // ones. (A copy: the adapter's list is the same object that is replaced below.)
        val oldItems: List<ListItem> = items.toList()
        updateItems(newItems, OfflineItemDiffCallback(oldItems, newItems))
    }

    fun getItemAt(position: Int): ListItem = getItem(position)
}
