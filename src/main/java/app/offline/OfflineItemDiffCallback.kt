/*
 * Tells DiffUtil how two snapshots of offline list rows relate. Rows count as the same item when
 * resolveId matches. Their contents count as the same only when status text and download info are
 * equal and the search-selection flags agree.
 */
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
        // Stays false unless both rows are OfflineSearchSelectionItem, so every other pair of rows
        // reports changed contents and is rebound.
        var search = false
        val oldItem = oldItems[oldItemPosition]
        val newItem =  newItems[newItemPosition]
        if (oldItem is OfflineSearchSelectionItem && newItem is OfflineSearchSelectionItem) {
            // Both the downloaded flag and the update-available flag must match for a search row
            // to count as unchanged.
            search = oldItem.isDownloaded() == newItem.isDownloaded()
                    && oldItem.isUpdateAvailable() == newItem.isUpdateAvailable()
        }

        // A row that is no OfflineItem (the migration row) compares as null instead of failing the cast.
        return (oldItem as? OfflineItem)?.statusText == (newItem as? OfflineItem)?.statusText
                && (oldItem as? OfflineItem)?.info == (newItem as? OfflineItem)?.info
                && search
    }

    override fun areItemsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean {
        // Identity comes from resolveId, not from equality of the row objects.
        return oldItems[oldItemPosition].resolveId() == newItems[newItemPosition].resolveId()
    }
}
