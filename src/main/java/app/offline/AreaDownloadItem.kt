/*
 * List row for a downloaded offline map area. On bind it shows the stored thumbnail and shows the
 * update indicator for stale tiles. It also shows the area's disk usage, and a tap reports the
 * tileset id to the listener. statusText feeds OfflineItemDiffCallback, so a change in
 * upToDateInfo makes the row count as changed.
 */
package app.offline

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.download.OfflineDownloadInfo
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo
import app.storage.TilesRepository
import app.util2.UnitFormatter
import vb.ItemViewHolder
import vb.ListItem
import java.nio.ByteBuffer
import kotlin.math.sqrt

class AreaDownloadItem(
    var offlineDownloadInfo: OfflineDownloadInfo,
    var offlineMapItemListener: OfflineMapListener?
) : ListItem(), OfflineItem {

    override val statusText: String
        get() = offlineDownloadInfo.upToDateInfo.toString()

    override fun getLayoutRes(): Int {
        return R.layout.item_area_offline
    }

    override fun getItemId(): Long {
        return offlineDownloadInfo.tilesetId
    }

    override fun bindViewHolder(viewHolder: ItemViewHolder) {
        val imageView = viewHolder.findViewById<ImageView>(R.id.tour_image)
        val bitmapImage = offlineDownloadInfo.thumbnailImage
        // square RGB_565 thumbnail, two bytes per pixel
        val width = sqrt(bitmapImage.size / 2.0).toInt()
        val bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565)
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bitmapImage))
        imageView.setImageBitmap(bitmap)

        val updateIcon = viewHolder.findViewById<ImageView>(R.id.tour_overview_download_indicator)
        // The indicator is visible only for UPDATE_AVAILABLE and OUT_DATED; UP_TO_DATE and UNKNOWN
        // hide it.
        when (offlineDownloadInfo.upToDateInfo) {
            TileUpToDateInfo.UP_TO_DATE -> {
                updateIcon.visibility = View.GONE
            }
            TileUpToDateInfo.UNKNOWN -> {
                updateIcon.visibility = View.GONE
            }
            TileUpToDateInfo.UPDATE_AVAILABLE -> {
                updateIcon.visibility = View.VISIBLE
            }
            TileUpToDateInfo.OUT_DATED -> {
                updateIcon.visibility = View.VISIBLE
            }
        }

        val prozent = offlineDownloadInfo.diskSpaceProportion
        val maxSpace = TilesRepository.getTilesDbSize(viewHolder.context)
        // Usage is this area's share of the whole tiles database: a proportion of 0.25 of a size
        // of 400000000 gives 100000000.
        val space = maxSpace * prozent
        // A zero product (zero proportion or zero database size) falls back to the diskSpace
        // stored on the download info.
        val spaceString = if (space == 0f) {
            UnitFormatter.formatStorage(viewHolder.context, offlineDownloadInfo.diskSpace.toFloat())
        } else {
            UnitFormatter.formatStorage(viewHolder.context, space)
        }

        viewHolder.findViewById<TextView>(R.id.tour_overview_item_data).text = spaceString
        // Reports the same tilesetId that getItemId returns.
        viewHolder.root.setOnClickListener {
            offlineMapItemListener?.onMapSelected(offlineDownloadInfo.tilesetId)
        }
    }
}
