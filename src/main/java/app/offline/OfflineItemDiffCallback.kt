package app.offline

import androidx.recyclerview.widget.DiffUtil
import ch.admin.swisstopo.offline.OfflineSearchSelectionItem
import vb.ListItem

class OfflineItemDiffCallback(
    private val oldItems: List<ListItem>,
    private val newItems: List<ListItem>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areContentsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean {
        // Only two OfflineSearchSelectionItems compare their flags; other pairs pass this check.
        // (It stayed false for every other pair, so every row was rebound on each update.)
        var search = true
        val oldItem = oldItems[oldItemPosition]
        val newItem =  newItems[newItemPosition]
        if (oldItem is OfflineSearchSelectionItem && newItem is OfflineSearchSelectionItem) {
            search = oldItem.isDownloaded() == newItem.isDownloaded()
                    && oldItem.isUpdateAvailable() == newItem.isUpdateAvailable()
        }

        // Rows that are no OfflineItem (the migration row) are always rebound instead of failing
        // the cast.
        return (oldItem as? OfflineItem)?.statusText == (newItem as? OfflineItem)?.statusText
                && (oldItem as? OfflineItem)?.info == (newItem as? OfflineItem)?.info
                && oldItem is OfflineItem && search
    }

    override fun areItemsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean {
        // Rows are matched by itemId alone.
        return oldItems[oldItemPosition].resolveId() == newItems[newItemPosition].resolveId()
    }
}
