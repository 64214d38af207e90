/*
 * Shows one tag as a checkable chip and reports check changes by adapter position, not by item.
 * The listener is installed once in init and survives rebinds, while bind only pushes the item's
 * state into the chip.
 */
package chips

import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.ItemChipFilterBinding
import chip.ChipIconHelper
import chip.TagItem

class ChipViewHolder(
    private val chipBinding: ItemChipFilterBinding,
    onItemCheckedChangeListener: (Int, Boolean) -> Unit,
) : RecyclerView.ViewHolder(
    chipBinding.root) {

    fun bind(tagItem: TagItem) {
        with(chipBinding.chip) {
            isChecked = tagItem.isChecked
            text = tagItem.tag
            with(ChipIconHelper) { applyBrandIcon() }
        }
    }

    init {
        chipBinding.chip.setOnCheckedChangeListener { buttonView, isChecked ->
            onChipChecked(
                onItemCheckedChangeListener,
                this,
                buttonView,
                isChecked,
            )
        }
    }

    private fun onChipChecked(
        onItemCheckedChangeListener: (Int, Boolean) -> Unit,
        viewHolder: ChipViewHolder,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        // bindingAdapterPosition is NO_POSITION (-1) when the holder is not bound to an adapter
        // item, so the receiver has to range-check it.
        onItemCheckedChangeListener.invoke(viewHolder.bindingAdapterPosition, isChecked)
    }
}
