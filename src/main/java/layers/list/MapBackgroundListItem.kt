/*
 * Binds one background map layer as a selectable tile with an image, a label and an optional
 * legend button. A tap on the tile only calls onClick with the layer. The selected flag is not
 * changed here, so the tile's selected look comes only from the value the item was built with.
 */
package layers.list

import adapter.ItemViewHolder
import adapter.ListItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.mapping.drawableResId
import app.mapping.labelResId
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer

class MapBackgroundListItem(
    val mapBackground: BackgroundMapLayer,
    var selected: Boolean,
    val onClick: (mapLayer: BackgroundMapLayer) -> Unit,
    val onLegendeClick: (() -> Unit)?
) : ListItem() {

    override val layout: Int get() = R.layout.item_layers_mapbackground
    // the high bits keep the ids of the different item types apart
    override val stableId: Long get() = mapBackground.ordinal.toLong() or 0x1_00000000L

    override fun bind(viewHolder: ItemViewHolder) {
        val image = viewHolder.findViewById(R.id.layers_mapbackground_image) as ImageView
        val label = viewHolder.findViewById(R.id.layers_mapbackground_label) as TextView
        val button = viewHolder.findViewById(R.id.layers_mapbackground_button) as View
        val legendeButton = viewHolder.findViewById(R.id.layers_mapbackground_legende) as View

        image.setImageResource(mapBackground.drawableResId())
        label.setText(mapBackground.labelResId())

        button.isSelected = selected
        button.setOnClickListener { onClick(mapBackground) }

        // The legend button shows only on the selected tile, and only when a legend callback
        // exists. INVISIBLE keeps the button's space in the layout.
        legendeButton.visibility = if (selected && onLegendeClick != null) View.VISIBLE else View.INVISIBLE
        legendeButton.setOnClickListener { onLegendeClick?.invoke() }
    }

    /**
     * Equality and the hash look only at the layer and selected, so items that differ only in
     * their callbacks compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MapBackgroundListItem
        if (mapBackground != other.mapBackground) return false
        return selected == other.selected
    }

    override fun hashCode(): Int {
        return mapBackground.hashCode() * 31 + selected.hashCode()
    }
}
