/*
 * Binds a favorite location into a list row and hands the swipe callback the row's sliding
 * foreground and its left action view. bind fills the title and a subtitle, falling back to the
 * location's formatted LV95 coordinate when the subtitle is null or blank, and sends taps on the
 * foreground to the listener. Left swipes follow swipeEnabled, and right swipes are always
 * refused.
 */
package favorites

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.extensions.formatForCoordinateSystem
import app.ui.binding.FavoriteItemBinding
import favorites.FavoritesAdapter.OnFavoriteClickListener
import swipe.SwipeCallback

class FavoriteLocationViewHolder(val binding: FavoriteItemBinding) :
        RecyclerView.ViewHolder(binding.root), SwipeCallback.SwipeViewHolder {
    var open: Boolean = false
    /**
     * Returned by isLeftSwipeable, so setting this to false turns off left swiping for this row
     * only.
     */
    var swipeEnabled: Boolean = true

    private val foreground: View = binding.foreground.root
    private val background: View = binding.swipeBackgroundLeft.root

    fun bind(favoriteLocationItem: FavoriteLocationItem, onItemClickListener: OnFavoriteClickListener) {
        val location = favoriteLocationItem.location
        val context = binding.root.context
        with(binding.foreground) {
            title.text = location.label.title
            subtitle.text = if (location.label.subtitle.isNullOrBlank()) {
                // Without a subtitle, show the LV95 coordinate of the location instead
                val lv95Location = ch.admin.swisstopo.net.model.location.Location.fromDatabase(location)
                lv95Location.lv95Coordinate.formatForCoordinateSystem(context)
            } else {
                location.label.subtitle
            }
        }
        // The listener sits on the foreground, the part that slides, and receives the stored
        // location rather than the whole item.
        binding.foreground.root.setOnClickListener { onItemClickListener.onFavoriteClick(location) }
    }

    override fun getForegroundView() = foreground

    override fun getLeftActionView() = background

    override fun isLeftSwipeable(): Boolean = swipeEnabled

    override fun isRightSwipeable(): Boolean = false

}
