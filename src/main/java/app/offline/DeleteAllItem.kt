/*
 * Row that opens a confirmation dialog when tapped and reports a confirmed choice to the listener.
 */
package app.offline

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo
import vb.ItemViewHolder
import vb.ListItem

class DeleteAllItem(
    private val context: Context,
    private val offlineMapUpdateListener: OfflineMapItemListener
) : ListItem(), OfflineItem {

    /**
     * A fixed status, so the diff callback never sees this row's status change between lists.
     */
    override val statusText: String
        get() = TileUpToDateInfo.UP_TO_DATE.toString()

    override fun getLayoutRes(): Int {
        return R.layout.item_grid_offline_delete_all_item
    }

    override fun getItemId(): Long {
        // A constant id that is not taken from any download.
        return -4
    }

    override fun bindViewHolder(viewHolder: ItemViewHolder) {
        // Only the button view inside the row reacts to taps, not the whole row.
        viewHolder.root.findViewById<View>(R.id.grid_offline_delete_all)?.setOnClickListener {
            AlertDialog.Builder(context)
                .setTitle(R.string.downloads_delete_all_confirm_title)
                .setMessage(R.string.downloads_delete_all_confirm_text)
                .setPositiveButton(R.string.downloads_delete_all_confirm_button) { dialog, _ ->
                    dialog.dismiss()
                    // Called only after the positive button; Cancel just closes the dialog, and
                    // setCancelable(false) keeps back-press and outside taps from closing it.
                    offlineMapUpdateListener.onRetryClick()
                }
                .setNegativeButton(R.string.cancel_button) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .show()
        }
    }
}
