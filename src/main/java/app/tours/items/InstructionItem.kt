/*
 * Static instruction row with a fixed id and a layout, whose bind sets nothing.
 */
package app.tours.items

import ch.admin.swisstopo.R
import recycler.ItemViewHolder
import recycler.ListItem

object InstructionItem : ListItem() {
    override fun itemId(): Long = Long.MAX_VALUE
    override fun layoutRes(): Int = R.layout.item_tour_detail_instruction
    override fun bind(viewHolder: ItemViewHolder?) {
    }
}
