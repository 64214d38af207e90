/*
 * List row for a downloaded tour. It shows the tour thumbnail, the update indicator, the tour name
 * and a data line of disk usage plus covered area. A tap passes the tour id to the listener.
 * statusText feeds OfflineItemDiffCallback, so a change in upToDateInfo makes the row count as
 * changed.
 */
package app.offline

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.download.OfflineDownloadInfo
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo
import app.storage.AppPreferences
import app.storage.TilesRepository
import app.util2.UnitFormatter
import vb.ItemViewHolder
import vb.ListItem
import java.nio.ByteBuffer
import kotlin.math.sqrt

class TourDownloadItem(
    var offlineDownloadInfo: OfflineDownloadInfo,
    var offlineMapItemListener: OfflineMapListener?
) : ListItem(), OfflineItem {

    override val statusText: String
        get() = offlineDownloadInfo.upToDateInfo.toString()

    override fun getLayoutRes(): Int {
        return R.layout.item_tour_offline
    }

    override fun getItemId(): Long {
        return offlineDownloadInfo.tilesetId
    }

    override fun bindViewHolder(viewHolder: ItemViewHolder) {
        val context = viewHolder.context

        val imageView = viewHolder.findViewById<ImageView>(R.id.tour_image)
        val bitmapImage = offlineDownloadInfo.thumbnailImage
        // square RGB_565 thumbnail, two bytes per pixel
        val width = sqrt(bitmapImage.size / 2.0).toInt()
        val bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565)
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bitmapImage))
        imageView.setImageBitmap(bitmap)

        val updateIcon = viewHolder.findViewById<ImageView>(R.id.tour_overview_download_indicator)
        // The indicator is visible only for UPDATE_AVAILABLE and OUT_DATED; every other value,
        // including the else branch, hides it.
        when(offlineDownloadInfo.upToDateInfo) {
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
            else -> updateIcon.visibility = View.GONE
        }

        viewHolder.findViewById<TextView>(R.id.tour_overview_item_title).text = offlineDownloadInfo.tourName

        val prozent = offlineDownloadInfo.diskSpaceProportion
        val maxSpace = TilesRepository.getTilesDbSize(viewHolder.context)
        // Share of the tiles database: a proportion of 0.1 of a size of 500000000 gives 50000000.
        val space = maxSpace * prozent
        // A zero product falls back to the diskSpace stored on the download info.
        val spaceString = if (space == 0f) {
            UnitFormatter.formatStorage(context, offlineDownloadInfo.diskSpace.toFloat())
        } else {
            UnitFormatter.formatStorage(context, space)
        }
        val coverageArea =
            UnitFormatter.formatArea(context, offlineDownloadInfo.mapArea, AppPreferences.getInstance(context).isMetricMode)
        // Renders as "<storage> | <area>".
        viewHolder.findViewById<TextView>(R.id.tour_overview_item_data).text = "$spaceString | $coverageArea"

        viewHolder.root.setOnClickListener {
            // With a null tourId the tap does nothing.
            offlineDownloadInfo.tourId?.toLong()?.let { offlineMapItemListener?.onTourSelected(it) }
        }
    }
}
