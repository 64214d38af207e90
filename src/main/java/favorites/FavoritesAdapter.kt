/*
 * Feeds a RecyclerView with favourite rows and a placeholder row. New lists go through
 * submitItems, which diffs them against the current list, notifies the adapter and then keeps the
 * new list. Each item's class becomes a view type, which picks the view holder and the bind call.
 * One listener handles clicks on favourites and swipes on rows.
 */
package favorites

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.tours.items.ListDiffCallback
import app.ui.binding.FavoriteItemBinding
import app.ui.binding.FavoritesEmptyBinding
import ch.admin.swisstopo.app.shared.database.Location
import swipe.SwipeCallback

class FavoritesAdapter(
    private val onFavoriteClickListener: OnFavoriteClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This list is replaced only by submitItems.
     */
    private val items: MutableList<FavoriteItem> = mutableListOf()

    fun getItem(position: Int): FavoriteItem? = items[position]

    fun submitItems(newItems: List<FavoriteItem>) {
        // ListDiffCallback is given FavoriteItem::id as the key, so the diff runs synchronously on
        // the calling thread.
        val diffResult = DiffUtil.calculateDiff(
            ListDiffCallback(items, newItems, FavoriteItem::id)
        )
        diffResult.dispatchUpdatesTo(this)
        items.clear()
        items.addAll(newItems)
    }

    override fun getItemCount(): Int = items.size

    /**
     * The when covers both subclasses of the sealed FavoriteItem, so adding a new subclass stops
     * this compiling until a branch is added.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is FavoriteLocationItem -> Type.FAVORITE.ordinal
            is EmptyFavoritesItem -> Type.EMPTY.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // The view type is the Type ordinal from getItemViewType, so Type.entries maps it back,
        // e.g. 1 gives EMPTY.
        return when (Type.entries[viewType]) {
            Type.FAVORITE -> {
                val binding = FavoriteItemBinding.inflate(layoutInflater, parent, false)
                FavoriteLocationViewHolder(binding)
            }

            Type.EMPTY -> {
                val binding = FavoritesEmptyBinding.inflate(layoutInflater, parent, false)
                EmptyFavoritesViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Recomputing the type from the same position keeps the holder and item casts below in
        // step with onCreateViewHolder.
        val type = getItemViewType(position)
        when (Type.entries[type]) {
            Type.FAVORITE -> (holder as FavoriteLocationViewHolder).bind(
                item as FavoriteLocationItem,
                onFavoriteClickListener
            )

            Type.EMPTY -> {
                (holder as EmptyFavoritesViewHolder).bind(item as EmptyFavoritesItem)
            }
        }
    }

    private enum class Type {
        FAVORITE,
        EMPTY,
    }

    /**
     * Extends the swipe listener, so the object passed in handles both taps on a location and
     * swipe events.
     */
    interface OnFavoriteClickListener : SwipeCallback.OnSwipeListener {
        fun onFavoriteClick(location: Location)
    }

    companion object {
        const val spanCount: Int = 8
    }
}
