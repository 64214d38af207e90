/*
 * Placeholder row for the offline list that keeps a caller-given id, reports the up-to-date status
 * text and takes info from OfflineItem's default.
 */
package app.offline

import android.view.View
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo
import ch.admin.swisstopo.offline.DownloadState
import adapter.ItemViewHolder
import adapter.ListItem

class LoadingItem(uniqueId: Long) : ListItem(), OfflineItem {
    private val uniqueId: Long
    override val id: Long
        get() = uniqueId
    override val layoutId: Int
        get() = R.layout.item_loading_view
    override val statusText: String
        get() = TileUpToDateInfo.UP_TO_DATE.toString()
    override val info: DownloadState?
        get() = super<OfflineItem>.info

    override fun bind(viewHolder: ItemViewHolder) {
        val titleView: View = viewHolder.findViewById(R.id.loading_view_label)
        // Only the label is hidden; the rest of the loading layout stays visible.
        titleView.visibility = View.GONE
    }

    init {
        this.uniqueId = uniqueId
    }
}
