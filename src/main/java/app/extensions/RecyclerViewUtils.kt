package app.extensions

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls this RecyclerView to center the given view item in the middle of the RecyclerView.
 *
 * This is particularly useful for horizontal scrolling lists like tabs, ensuring the selected
 * item is visually centered for better focus and user experience.
 *
 * @param view The view within this RecyclerView to center
 *
 * Usage: recyclerView.scrollToCenter(selectedTabView)
 */
fun RecyclerView.scrollToCenter(view: View) {
    val layoutManager = this.layoutManager

    // Other layout managers are left unscrolled.
    if (layoutManager is LinearLayoutManager) {
        val index = getChildAdapterPosition(view)
        // Offset from the start edge that puts the view's midpoint at the list's middle, e.g. a
        // 400 px list and 100 px item give 150.
        val center = if (layoutManager.orientation == LinearLayoutManager.VERTICAL)
            this.height / 2 - view.height / 2 else
            this.width / 2 - view.width / 2

        // Scroll so the selected item is in the center
        layoutManager.scrollToPositionWithOffset(index, center)
    }
}
