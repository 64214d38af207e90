/*
 * A list row for one offline search data type that shows its name, an update marker, an on/off
 * switch and a download progress bar. Each toggle is passed to onSwitch, and the row's state comes
 * from the constructor flags and the download state.
 */
package ch.admin.swisstopo.offline

import android.view.View
import android.widget.Checkable
import android.widget.ProgressBar
import android.widget.TextView
import app.list.ItemViewHolder
import app.list.ListItem
import app.offline.OfflineItem
import app.offline.OfflineSearchType
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlin.math.roundToInt

class OfflineSearchSelectionItem(
    private val type: OfflineSearchType,
    private val downloaded: Boolean,
    private val updateAvailable: Boolean,
    private val downloadState: DownloadState?,
    private val onSwitch: (Checkable) -> Unit
) : ListItem(), OfflineItem {

    /**
     * Negative ids keep rows apart per type: ordinal 0 gives -5 and ordinal 2 gives -7.
     */
    override fun getItemId() = - 5L - type.ordinal
    override fun getLayoutRes() = R.layout.item_offline_search_selection

    override val statusText: String
        get() = (if(updateAvailable) TileUpToDateInfo.UPDATE_AVAILABLE else TileUpToDateInfo.UP_TO_DATE).toString()

    override val info: DownloadState?
        get() = downloadState

    fun isDownloaded(): Boolean = downloaded
    fun isUpdateAvailable(): Boolean = updateAvailable

    override fun bindViewHolder(viewHolder: ItemViewHolder) {
        viewHolder.findViewById<View>(R.id.offline_search_update_indicator).visibility =
            if (downloaded && updateAvailable) View.VISIBLE else View.GONE

        viewHolder.findViewById<TextView>(R.id.offline_search_selection_item_name).setText(type.titleResFor())

        viewHolder.findViewById<SwitchMaterial>(R.id.offline_search_selection_item_switch).run {
            // The switch is locked while a download is pending or in progress.
            isEnabled = downloadState == null || downloadState is DownloadState.Downloaded
            // The listener is removed before isChecked is set, so rebinding does not call
            // onSwitch.
            setOnCheckedChangeListener(null)
            // Any download state, including one in progress, shows the switch as on.
            isChecked = downloaded || downloadState != null
            setOnCheckedChangeListener { view, _ -> onSwitch(view) }
        }

        viewHolder.findViewById<ProgressBar>(R.id.offline_search_data_download_progress).run {
            visibility = if(downloadState is DownloadState.PROGRESS) View.VISIBLE else View.GONE
            // The progress is scaled to a percentage: 0.456 becomes 46, and any state other than
            // PROGRESS gives 0.
            progress = (100f * ((downloadState as? DownloadState.PROGRESS)?.progress ?: 0f)).roundToInt()
        }
    }
}
