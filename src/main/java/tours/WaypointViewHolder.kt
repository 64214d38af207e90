/*
 * Wraps a bound row for a RecyclerView and exposes its root to the swipe callback. Left swipes are
 * allowed only while the row is selected, and right swipes only while it is highlighted.
 */
package tours

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemToursEmptyBinding
import swipe.SwipeCallback

class WaypointViewHolder(val binding: ItemToursEmptyBinding) :
    RecyclerView.ViewHolder(binding.root), SwipeCallback.SwipeViewHolder {
    var selected = false
    var highlighted = false
    override fun getForegroundView(): View = binding.root
    override fun isLeftSwipeable(): Boolean = selected
    override fun isRightSwipeable(): Boolean = highlighted
}
