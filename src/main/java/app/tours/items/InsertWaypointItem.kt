/*
 * List row offering to insert a waypoint. A tap anywhere in its layout group calls the supplied
 * insert callback, with no arguments.
 */
package app.tours.items

import android.view.View
import ch.admin.swisstopo.R
import recycler.ItemViewHolder
import recycler.ListItem

class InsertWaypointItem(private val onInsertClickListener: () -> Unit) : ListItem() {
    /**
     * A fixed id one below InstructionItem's, so the two rows never share an id.
     */
    override fun itemId(): Long = Long.MAX_VALUE - 1

    override fun layoutRes(): Int = R.layout.item_tour_detail_insert_waypoint

    override fun bind(viewHolder: ItemViewHolder?) {
        viewHolder?.findView<View>(R.id.item_insert_waypoint_layout_group)?.setOnClickListener {
            onInsertClick(it)
        }
    }

    fun onInsertClick(view: View) {
        onInsertClickListener()
    }
}
