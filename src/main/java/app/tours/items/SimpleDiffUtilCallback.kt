package app.tours.items

import androidx.recyclerview.widget.DiffUtil

/**
 * Diff of two lists where rows with the same [key] are the same row and equal rows
 * ([equals]) have the same content.
 */
class SimpleDiffUtilCallback<T>(
    private val oldItems: List<T>,
    private val newItems: List<T>,
    private val key: T.() -> Any?,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].key() == newItems[newItemPosition].key()

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition] == newItems[newItemPosition]
}
