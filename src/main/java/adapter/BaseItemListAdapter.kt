package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a list of [ListItem] rows: each row inflates its own layout (the
 * layout doubles as view type) and binds itself to the holder.
 */
open class BaseItemListAdapter @JvmOverloads constructor(
    val context: Context? = null
) : RecyclerView.Adapter<ItemViewHolder>() {

    val items: MutableList<ListItem> = mutableListOf()

    open fun setItems(newItems: List<ListItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun submitItems(newItems: List<ListItem>) = setItems(newItems)

    fun add(item: ListItem) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun addAll(newItems: List<ListItem>) {
        val start = items.size
        items.addAll(newItems)
        notifyItemRangeInserted(start, newItems.size)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): ListItem = items[position]

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].resolveLayout()

    override fun getItemId(position: Int): Long = items[position].resolveId()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context ?: parent.context).inflate(viewType, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        item.bind(holder)
        item.bindViewHolder(holder)
    }

    override fun onViewRecycled(holder: ItemViewHolder) {
        val position = holder.bindingAdapterPosition
        if (position in items.indices) {
            items[position].unbind(holder)
        }
    }

    fun insertItem(item: ListItem, position: Int) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    fun addItem(item: ListItem) = add(item)

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun clearItems() = clear()

    /** Replaces the rows, telling the list only what [diffCallback] finds changed. */
    fun updateItems(newItems: List<ListItem>, diffCallback: DiffUtil.Callback) {
        val result = DiffUtil.calculateDiff(diffCallback)
        items.clear()
        items.addAll(newItems)
        result.dispatchUpdatesTo(this)
    }
}
