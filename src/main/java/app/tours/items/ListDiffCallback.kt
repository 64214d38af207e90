/*
 * DiffUtil callback for two list snapshots. It treats items as the same entity when itemIdProvider
 * returns equal keys for them. It then uses equals on the items themselves to decide whether the
 * row must be redrawn.
 */
package app.tours.items

import androidx.recyclerview.widget.DiffUtil

open class ListDiffCallback<T>(
    val oldList: List<T>,
    val newList: List<T>,
    private val itemIdProvider: (T) -> Any,
) :
    DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size;
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItemId = itemIdProvider(oldList[oldItemPosition])
        val newItemId = itemIdProvider(newList[newItemPosition])
        return oldItemId == newItemId
    }

    /**
     * Relies on T's equals, so for data classes every property counts.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return oldItem == newItem
    }

}
