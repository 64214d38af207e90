/*
 * Binds one map topic as a button in the topic list, with a bold, stroked look when selected and a
 * plain look otherwise. A tap passes the topic and the view holder's view to onClick.
 */
package layers.list

import adapter.ItemViewHolder
import adapter.ListItem
import app.mapping.labelResId
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import com.google.android.material.button.MaterialButton

class MapTopicListItem(
    val mapTopic: MapTopic,
    var selected: Boolean,
    val onClick: (mapTopic: MapTopic, source: android.view.View) -> Unit
) : ListItem() {

    override val layout: Int get() = R.layout.item_layers_maptopic
    /**
     * Unlike the other layer list items, the ordinal carries no tag bits, so topic ids sit in the
     * range from 0 upward.
     */
    override val stableId: Long get() = mapTopic.ordinal.toLong()

    override fun bind(viewHolder: ItemViewHolder) {
        val label = viewHolder.findViewById(R.id.layers_maptopics_item_label) as MaterialButton
        val shadowLabel = viewHolder.findViewById(R.id.layers_maptopics_item_label_shadow_view) as MaterialButton

        label.setText(mapTopic.labelResId())
        // Both branches set the stroke width and the text style, so a recycled button never keeps
        // the look of the item it showed before.
        if (selected) {
            label.strokeWidth = viewHolder.context.resources.getDimensionPixelSize(R.dimen.stroke_width_medium)
            label.setTextAppearance(R.style.Topo_Text_Small_Bold_Subtitle_Dark)
        } else {
            label.setTextAppearance(R.style.Topo_Text_Layer)
            label.strokeWidth = 0
        }
        shadowLabel.setText(mapTopic.labelResId())

        label.setOnClickListener { onClick(mapTopic, viewHolder.view) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MapTopicListItem
        if (mapTopic != other.mapTopic) return false
        return selected == other.selected
    }

    override fun hashCode(): Int {
        return mapTopic.hashCode() * 31 + selected.hashCode()
    }
}
