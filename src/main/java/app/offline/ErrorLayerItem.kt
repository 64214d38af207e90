/*
 * List row using the item_error_layer layout; bind puts the given string resource into layer_title
 * and does nothing if the holder, view or text view is null.
 */
package app.offline

import android.widget.TextView
import ch.admin.swisstopo.R
import adapter.ItemViewHolder
import adapter.ListItem

class ErrorLayerItem(val layerNameRes: Int) : ListItem() {
    override val layoutId: Int
        get() = R.layout.item_error_layer

    override fun bind(viewHolder: ItemViewHolder?) {
        viewHolder?.itemView?.findViewById<TextView>(R.id.layer_title)?.setText(layerNameRes)
    }
}
