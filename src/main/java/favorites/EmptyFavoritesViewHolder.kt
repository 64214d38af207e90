/*
 * Shows the placeholder row of the favourites list and reports its swipe permissions to the swipe
 * handling. The instructions group is shown or hidden from the bound item.
 */
package favorites

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FavoritesEmptyBinding
import swipe.SwipeCallback

class EmptyFavoritesViewHolder(
    val binding: FavoritesEmptyBinding
) : RecyclerView.ViewHolder(binding.root), SwipeCallback.SwipeViewHolder {

    private val rootView: View = binding.root

    /**
     * Both flags start false, so the row can be swiped in neither direction until a caller sets
     * them.
     */
    var selected: Boolean = false
    var expanded: Boolean = false

    fun bind(emptyFavoritesItem: EmptyFavoritesItem) {
        binding.itemFavoritesEmptyInstructionsGroup.visibility = if (emptyFavoritesItem.showInstructions) View.VISIBLE else View.GONE
    }

    override fun isRightSwipeable(): Boolean = expanded

    override fun isLeftSwipeable(): Boolean = selected

    /**
     * The whole root moves during a swipe.
     */
    override fun getForegroundView(): View = rootView
}
