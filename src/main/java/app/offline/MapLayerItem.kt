/*
 * List row that shows a map layer's title, looked up by name at runtime from the key
 * MapLayerSettingsFactory gives for the layer.
 */
package app.offline

import android.widget.TextView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import vb.ItemViewHolder
import vb.ListItem

class MapLayerItem(
    val mapLayer: MapLayer,
) : ListItem() {

    override fun getLayoutRes(): Int = R.layout.item_offline_maplayer

    override fun bindViewHolder(viewHolder: ItemViewHolder?) {
        // Nothing is bound when there is no view holder, no context or no title view.
        viewHolder?.context?.let { context ->
            viewHolder.itemView.findViewById<TextView>(R.id.layer_title)?.let {
                val titleKey = MapLayerSettingsFactory.layerTitleKey(mapLayer)
                // getIdentifier returns 0 when no string of that name exists in the app package,
                // so the key must match a defined string resource.
                val resId = context.resources.getIdentifier(titleKey, "string", context.packageName)
                it.text = context.getString(resId)
            }
        }
    }

}
