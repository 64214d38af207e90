/*
 * List row that shows a string resource as a section header. Its identity, equality and hash all
 * come from that resource id alone. As an OfflineItem it always reports an up-to-date status.
 */
package app.recyclerview.headers

import android.widget.TextView
import androidx.annotation.StringRes
import app.offline.OfflineItem
import app.recyclerview.ItemViewHolder
import app.recyclerview.ListItem
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo

class HeaderListItem(
    @StringRes val labelResId: Int,
) : ListItem(), OfflineItem {

    override val statusText: String
        get() = TileUpToDateInfo.UP_TO_DATE.toString()

    override val layoutId: Int = R.layout.item_layers_optionsection_header

    override val id: Long
        get() = (labelResId.toLong() and 0xFFFFFFFFL) or 0x200000000L

    override fun bind(viewHolder: ItemViewHolder) {
        viewHolder.findView<TextView>(R.id.layers_optionsection_header).setText(labelResId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as HeaderListItem
        return labelResId == other.labelResId
    }

    /**
     * Consistent with equals, which compares only labelResId.
     */
    override fun hashCode(): Int = labelResId
}
