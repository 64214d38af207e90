/*
 * Feeds a list of tag items into chip view holders and turns each holder's position-based check
 * callback into a callback keyed by tag text. updateTags diffs the current list against the new
 * one, notifies the adapter and then replaces the contents.
 */
package chips

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.tours.items.SimpleDiffUtilCallback
import app.ui.binding.ItemChipFilterBinding
import chip.TagItem

class TagAdapter(private val onTagCheckedChangeListener: (String, Boolean) -> Unit) :
    RecyclerView.Adapter<ChipViewHolder>() {

    private val tagItems: MutableList<TagItem> = mutableListOf()

    private val itemCheckedListener: (Int, Boolean) -> Unit = { position, checked ->
        if (position in tagItems.indices) {
            onTagCheckedChangeListener.invoke(tagItems[position].tag, checked)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        val binding = ItemChipFilterBinding.inflate(LayoutInflater.from(parent.context))
        return ChipViewHolder(binding, itemCheckedListener)
    }

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        holder.bind(tagItems[position]);
    }

    override fun getItemCount(): Int = tagItems.size

    fun updateTags(tagItems: List<TagItem>) {
        // calculateDiff reads the old list during this call, so it has to run before the clear
        // below.
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(
            SimpleDiffUtilCallback(this.tagItems, tagItems) { tag },
        )
        diffResult.dispatchUpdatesTo(this)

        this.tagItems.clear()
        this.tagItems.addAll(tagItems)
    }
}
