/*
 * Binds one background map layer as a checkbox row in the layer options list and keeps the item's
 * isChecked in step with the view. Tapping anywhere on the row flips the checkbox, which updates
 * isChecked and passes the new value to the supplied callback.
 */
package layers.list

import adapter.ItemViewHolder
import adapter.ListItem
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.mapping.drawableResId
import app.mapping.labelResId
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer

class MapBackgroundCheckBoxListItem(
    val mapBackground: BackgroundMapLayer,
    var isChecked: Boolean,
    val onCheckedChangeListener: (isChecked: Boolean) -> Unit
) : ListItem() {

    override val layout: Int get() = R.layout.item_layers_optionsection_option
    // the high bits keep the ids of the different item types apart
    override val stableId: Long get() = mapBackground.ordinal.toLong() or 0x2_00000000L

    override fun bind(viewHolder: ItemViewHolder) {
        val checkbox = viewHolder.findViewById(R.id.layers_optionsection_option_checkbox) as CheckBox
        val text = viewHolder.findViewById(R.id.layers_optionsection_option_title) as TextView

        text.setText(mapBackground.labelResId())

        // Views are recycled, so the previous item's listener is removed before the state is set.
        // Otherwise restoring isChecked would fire that old listener.
        checkbox.setOnCheckedChangeListener(null)
        checkbox.isChecked = isChecked
        // register again
        checkbox.setOnCheckedChangeListener { _, checked ->
            isChecked = checked
            onCheckedChangeListener(checked)
        }
        //item_root_layout
        (viewHolder.findViewById(R.id.item_root_layout) as LinearLayout).setOnClickListener {
            // Flipping the checkbox here goes through its change listener, so a row tap and a
            // checkbox tap report the same way.
            checkbox.isChecked = !checkbox.isChecked
        }
    }

    /**
     * Equality includes the listener, so two rows for the same layer and state still differ when
     * their listener objects are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MapBackgroundCheckBoxListItem
        if (mapBackground != other.mapBackground) return false
        if (isChecked != other.isChecked) return false
        if (onCheckedChangeListener != other.onCheckedChangeListener) return false
        return true
    }

    override fun hashCode(): Int {
        var result = mapBackground.hashCode()
        result = 31 * result + isChecked.hashCode()
        result = 31 * result + onCheckedChangeListener.hashCode()
        return result
    }
}
