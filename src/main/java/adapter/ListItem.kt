package adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * One row of a [BaseItemListAdapter]: the layout it inflates, a stable id and how it binds its
 * views. A row names its layout through one of the layout members and its id through one of the
 * id members (the list screens use different ones); the adapter takes the first one set.
 */
abstract class ListItem : ListItemBinder() {

    open val layout: Int = 0
    open val layoutId: Int = 0
    open fun getLayoutRes(): Int = 0
    open fun getLayoutResId(): Int = 0
    open fun layoutRes(): Int = 0
    open fun layoutId(): Int = 0

    open val stableId: Long = RecyclerView.NO_ID
    open val id: Long = RecyclerView.NO_ID
    open fun itemId(): Long = RecyclerView.NO_ID
    open fun getItemId(): Long = RecyclerView.NO_ID

    open fun getSpanSize(position: Int): Int = 1

    /** The layout resource of this row (the first of the layout members that is set). */
    fun resolveLayout(): Int = listOf(layout, layoutId, getLayoutRes(), getLayoutResId(), layoutRes(), layoutId())
        .firstOrNull { it != 0 } ?: 0

    /** The stable id of this row, or [RecyclerView.NO_ID]. */
    fun resolveId(): Long = listOf(stableId, id, itemId(), getItemId())
        .firstOrNull { it != RecyclerView.NO_ID } ?: RecyclerView.NO_ID
}
