/*
 * Smaller header row that shows a string resource, with identity, equality and hash all derived
 * from that resource id alone.
 */
package app.recyclerview.headers

import android.widget.TextView
import androidx.annotation.StringRes
import app.recyclerview.ItemViewHolder
import app.recyclerview.ListItem
import ch.admin.swisstopo.R

class HeaderSmallListItem(
    @StringRes val labelResId: Int,
) : ListItem() {

    override val layoutId: Int = R.layout.item_header_small

    override val id: Long
        get() = (labelResId.toLong() and 0xFFFFFFFFL) or 0x200000000L

    override fun bind(viewHolder: ItemViewHolder) {
        viewHolder.findView<TextView>(R.id.header_small_label).setText(labelResId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as HeaderSmallListItem
        return labelResId == other.labelResId
    }

    override fun hashCode(): Int = labelResId
}
