/*
 * Binds a selectable row whose title comes from the constructor. Taps go through onItemClick,
 * which runs the supplied onClick callback.
 */
package app.rennoro.items

import android.view.View
import android.widget.TextView
import ch.admin.swisstopo.R
import recycler.ItemViewHolder
import recycler.ListItem

class SelectionItem(
    private val title: String,
    private val onClick: () -> Unit,
) : ListItem() {
    override fun bind(viewHolder: ItemViewHolder) {
        (viewHolder.findView(R.id.rennoro_selection_title) as TextView).text = title
        // The listener sits on the container view, so a tap anywhere in the row counts.
        viewHolder.containerView.setOnClickListener { onItemClick(onClick, it) }
    }

    override fun layoutId() = R.layout.item_rennoro_selection

    companion object {
        fun onItemClick(onClick: () -> Unit, view: View) {
            onClick()
        }
    }
}
