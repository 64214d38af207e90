/*
 * Draws one list row of the offline overview that shows the map update status from a DownloadState
 * fixed at construction. bind looks up the row's views, then picks their visibility and texts by
 * the type of that state: progress bar, percentage, remaining time, status text and one button. It
 * also wires the button's click to the given OfflineMapItemListener. statusText is the state's
 * toString, and the row's id and layout are constants.
 */
package ch.admin.swisstopo.offline

import adapter.ItemViewHolder
import adapter.ListItem
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import ch.admin.swisstopo.R
import app.offline.OfflineItem
import app.offline.OfflineMapItemListener
import app.util2.UnitFormatter

class UpdateAvailableItem(
    private val offlineDownloadState: DownloadState,
    private val offlineMapUpdateListener: OfflineMapItemListener
) :
    ListItem(), OfflineItem {

    /**
     * The data-class states give their field values, e.g. PROGRESS(progress=0.5,
     * remainingTime=30); the object states give the default class-name-and-hash text.
     */
    override val statusText: String get() = offlineDownloadState.toString()

    override fun bind(viewHolder: ItemViewHolder) {
        val progressBar = viewHolder.findViewById<ProgressBar>(R.id.update_progress_bar)
        val progressTextLayout =
            viewHolder.findViewById<View>(R.id.update_progress_info)
        val progressPercentage =
            viewHolder.findViewById<TextView>(R.id.update_progress_percentage)
        val progressTimeRemaining =
            viewHolder.findViewById<TextView>(R.id.update_progress_time)
        val statusInfo = viewHolder.findViewById<TextView>(R.id.update_text)
        val installButton = viewHolder.findViewById<Button>(R.id.offline_maps_update_button)

        Log.d("state", offlineDownloadState.toString())

        // Views a branch does not touch keep whatever an earlier bind set; statusInfo says up to
        // date only for Downloaded. Idle, Stopped and Ready all fall to the update-button branch.
        when (val state = offlineDownloadState) {
            is DownloadState.Downloaded -> {
                progressBar.visibility = View.GONE
                progressTextLayout.visibility = View.GONE
                statusInfo.visibility = View.VISIBLE
                statusInfo.setText(R.string.offline_overview_uptodate)
                installButton.setText(R.string.ok)
                installButton.setOnClickListener {
                    offlineMapUpdateListener.onOpenClick()
                }
                offlineMapUpdateListener.onDeleteClick()
            }

            is DownloadState.PROGRESS -> {
                // progress is a fraction scaled by 100 and truncated, so 0.429 sets the bar to 42.
                progressBar.progress = (state.progress * 100).toInt()
                progressBar.visibility = View.VISIBLE
                progressTextLayout.visibility = View.VISIBLE
                statusInfo.visibility = View.VISIBLE
                statusInfo.setText(R.string.offline_update_available_title)
                // It is hidden first and shown again only when the remaining time is positive.
                progressTimeRemaining.visibility = View.GONE
                progressPercentage.visibility = View.VISIBLE
                // formatPercent gets the raw fraction, not the scaled bar value.
                progressPercentage.text = UnitFormatter.formatPercent(state.progress)
                // A remainingTime of 0, as a merge gives when neither side had a PROGRESS with
                // time left, keeps the time text hidden.
                if (state.remainingTime > 0) {
                    progressTimeRemaining.text =
                        UnitFormatter.formatTimeRemaining(viewHolder.context, state.remainingTime)
                    progressTimeRemaining.visibility = View.VISIBLE
                } else {
                    progressTimeRemaining.visibility = View.GONE
                }
                installButton.setText(R.string.cancel_button)
                installButton.setOnClickListener {
                    offlineMapUpdateListener.onDownloadClick()
                }
            }

            is DownloadState.Failed -> {
                progressBar.visibility = View.GONE
                statusInfo.visibility = View.VISIBLE
                statusInfo.setText(R.string.offline_update_available_title)
                progressTextLayout.visibility = View.GONE
                installButton.setText(R.string.offline_overview_outdated_update_button)
                installButton.setOnClickListener {
                    offlineMapUpdateListener.onUpdateClick()
                }
                offlineMapUpdateListener.onCancelClick()
            }

            else -> {
                // The percentage and time texts keep their last values here, but their container
                // is hidden, so none of them show.
                progressBar.visibility = View.GONE
                statusInfo.visibility = View.VISIBLE
                statusInfo.setText(R.string.offline_update_available_title)
                progressTextLayout.visibility = View.GONE

                installButton.setText(R.string.offline_overview_outdated_update_button)
                installButton.setOnClickListener {
                    offlineMapUpdateListener.onUpdateClick()
                }
            }
        }
    }

    /**
     * Every instance returns the same id, -3.
     */
    override fun getItemId(): Long = -3L

    override fun getLayoutResId(): Int = R.layout.item_update_available
}
