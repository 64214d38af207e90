/*
 * List row showing one stage between waypoints: its distance, ascent and descent, each formatted
 * in metric or other units according to isMetric. As a data class, it equals another row when both
 * the stage data and the unit flag match. Binding with a null holder does nothing.
 */
package app.tours.items

import android.widget.TextView
import app.util2.UnitFormatter
import ch.admin.swisstopo.R
import recycler.ItemViewHolder
import recycler.ListItem
import tours.WaypointListAdapter

data class WaypointStageItem(
    private val waypointStageData: WaypointListAdapter.WaypointStageData,
    private val isMetric: Boolean,
) :
    ListItem() {
    /**
     * Counts down from Long.MAX_VALUE - 2, below the insert and instruction rows. For example,
     * stage id 0 gives Long.MAX_VALUE - 2 and stage id 3 gives Long.MAX_VALUE - 5, so non-negative
     * ids never collide with those two.
     */
    override fun itemId(): Long = Long.MAX_VALUE - 2 - waypointStageData.id

    override fun layoutRes(): Int {
        return R.layout.item_tour_detail_stage
    }

    override fun bind(viewHolder: ItemViewHolder?) {
        viewHolder?.let {
            // Distance uses formatDistance, while ascent and descent below use formatLength.
            val distanceText = UnitFormatter.formatDistance(
                viewHolder.context,
                waypointStageData.distance,
                isMetric
            )
            val distance = viewHolder.findView<TextView>(R.id.item_stage_data_distance)
            distance.text = distanceText

            val ascent = viewHolder.findView<TextView>(R.id.item_stage_data_ascent)
            val ascentText = UnitFormatter.formatLength(
                viewHolder.context,
                waypointStageData.ascent,
                isMetric
            )
            ascent.text = ascentText

            val descent = viewHolder.findView<TextView>(R.id.item_stage_data_descent)
            val descentText = UnitFormatter.formatLength(
                viewHolder.context,
                waypointStageData.descent,
                isMetric
            )
            descent.text = descentText
        }
    }
}
