/*
 * Stateless placeholder row for the offline grid with its own layout and the up-to-date status
 * text.
 */
package app.offline

import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo
import ch.admin.swisstopo.offline.DownloadState
import adapter.ItemViewHolder
import adapter.ListItem

class OfflineNoTourItem : ListItem(), OfflineItem {
    /**
     * Fixed id -2, apart from OfflineNewItem's -1, so the diff treats it as one stable row.
     */
    override val id: Long
        get() = -2
    override val layoutId: Int
        get() = R.layout.item_grid_offline_no_tour
    override val statusText: String
        get() = TileUpToDateInfo.UP_TO_DATE.toString()
    override val info: DownloadState?
        get() = super<OfflineItem>.info

    /**
     * Nothing to bind: the layout has no per-item data.
     */
    override fun bind(viewHolder: ItemViewHolder?) {
        // no-op
    }
}
