/*
 * Provides an empty spacer row for a section, identified only by its section id.
 */
package layers.list

import adapter.ItemViewHolder
import adapter.ListItem
import ch.admin.swisstopo.R

class SpacerListItem(val sectionId: Int) : ListItem() {

    override val layout: Int get() = R.layout.item_layers_optionsection_spacer
    // the high bits keep the ids of the different item types apart
    override val stableId: Long get() = sectionId.toLong() and 0xFFFFFFFFL or 0x4_00000000L

    override fun bind(viewHolder: ItemViewHolder) = Unit

    override fun equals(other: Any?): Boolean {
        return javaClass == other?.javaClass && sectionId == (other as SpacerListItem).sectionId
    }

    override fun hashCode(): Int {
        return sectionId
    }
}
