/*
 * Binds a heading row by writing the given title string into the title TextView of the
 * item_rennoro_title layout.
 */
package app.rennoro.items

import android.widget.TextView
import ch.admin.swisstopo.R
import recycler.ItemViewHolder
import recycler.ListItem

class TitleItem(private val title: String) : ListItem() {
    override fun bind(viewHolder: ItemViewHolder) {
        (viewHolder.findView(R.id.rennoro_detail_title) as TextView).text = title
    }

    override fun layoutId() = R.layout.item_rennoro_title
}
