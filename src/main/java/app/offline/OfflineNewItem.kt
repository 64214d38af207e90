package app.offline

import android.view.View
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo
import ch.admin.swisstopo.offline.DownloadState
import adapter.ItemViewHolder
import adapter.ListItem

/**
 * Fixed itemId -1, distinct from OfflineNoTourItem's -2, so this entry stays one stable row. A
 * click asks the listener for a new map area.
 */
class OfflineNewItem(var listener: OfflineMapListener?) : ListItem(), OfflineItem {
    override val id: Long
        get() = -1
    override val layoutId: Int
        get() = R.layout.item_grid_offline_new_item
    override val statusText: String
        get() = TileUpToDateInfo.UP_TO_DATE.toString()
    override val info: DownloadState?
        get() = super<OfflineItem>.info

    override fun bind(viewHolder: ItemViewHolder) {
        viewHolder.view.setOnClickListener { onClick(it) }
    }

    /**
     * With a null listener, clicks do nothing.
     */
    private fun onClick(ignored: View) {
        listener?.onAddMapClick()
    }
}
