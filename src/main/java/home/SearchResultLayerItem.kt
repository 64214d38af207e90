/*
 * Shows one map-layer search result as a list row with an icon, a title and a label. A tap passes
 * the layer to the supplied callback. The row's identity comes from the entry id for getItemId and
 * from the layer reference for equals.
 */
package home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.net.model.search.SearchResultEntry
import adapter.ItemViewHolder
import adapter.ListItem

class SearchResultLayerItem(
    val layer: MapLayer,
    private val entry: SearchResultEntry,
    private val onItemClickListener: (MapLayer) -> Unit,
) :
    ListItem() {

    override val layoutId: Int
        get() = R.layout.item_search_result_card

    /**
     * Hashing the entry id gives a stable row id, but different ids can collide.
     */
    override fun getItemId() = entry.id.hashCode().toLong()

    override fun bind(viewHolder: ItemViewHolder) {
        viewHolder.findViewById<ImageView>(R.id.category_icon)
            .setImageResource(R.drawable.poi_layer_dark)

        // With a null title, this field shows the layer label text and the label view below is
        // hidden, so the text appears only once.
        viewHolder.findViewById<TextView>(R.id.category_title).text =
            entry.title ?: viewHolder.context.getString(R.string.layer_label)

        viewHolder.findViewById<TextView>(R.id.category_label).text =
            viewHolder.context.getString(R.string.layer_label)

        viewHolder.findViewById<View>(R.id.category_label).visibility =
            when (entry.title) {
                null -> View.GONE
                else -> View.VISIBLE
            }

        viewHolder.containerView.setOnClickListener(::onItemClick)
    }

    private fun onItemClick(view: View) {
        onItemClickListener.invoke(layer)
    }

    /**
     * Equal only when both rows hold the same MapLayer instance. This is consistent with hashCode,
     * because identical references have equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as SearchResultLayerItem
        return layer === other.layer
    }

    override fun hashCode() = layer.hashCode()

}
