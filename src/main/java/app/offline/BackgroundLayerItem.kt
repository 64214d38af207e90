/*
 * List row that shows a background map layer's name. Each lookup is null-safe, so a missing view
 * holder, view, title view or context leaves the row unchanged instead of failing.
 */
package app.offline

import android.widget.TextView
import app.mapping.labelResId
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import vb.ItemViewHolder
import vb.ListItem

class BackgroundLayerItem(
    val backgroundMapLayer: BackgroundMapLayer
) : ListItem() {

    override fun getLayoutRes(): Int = R.layout.item_offline_maplayer

    override fun bindViewHolder(viewHolder: ItemViewHolder?) {
        viewHolder?.itemView?.let { itemView ->
            itemView.findViewById<TextView>(R.id.layer_title)?.let {
                // The text comes from the label resource the layer maps to through labelResId.
                it.text = viewHolder.context?.getText(backgroundMapLayer.labelResId())
            }
        }
    }
}
