package app.offline

import androidx.recyclerview.widget.DiffUtil
import ch.admin.swisstopo.offline.OfflineSearchSelectionItem
import vb.ListItem

class OfflineItemDiffCallback(
    private val oldItems: List<ListItem>,
    private val newItems: List<ListItem>
) : DiffUtil.Callback() {

    override fun e(): Int = oldItems.size

    override fun d(): Int = newItems.size

    override fun a(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean {
        // This stays false unless both items are OfflineSearchSelectionItem. Any other pair is
        // therefore never reported as having the same content.
        var search = false
        val oldItem = oldItems[oldItemPosition]
        val newItem =  newItems[newItemPosition]
        if (oldItem is OfflineSearchSelectionItem && newItem is OfflineSearchSelectionItem) {
            search = oldItem.isDownloaded == newItem.isDownloaded
                    && oldItem.isUpdateAvailable == newItem.isUpdateAvailable
        }

        // Every item must implement OfflineItem, or this cast throws.
        return (oldItem as OfflineItem).statusText == (newItem as OfflineItem).statusText
                && (oldItem as OfflineItem).info == (newItem as OfflineItem).info
                && search
    }

    override fun b(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean {
        // Rows are matched by itemId alone.
        return oldItems[oldItemPosition].itemId == newItems[newItemPosition].itemId
    }
}
