/*
 * Turns a translucent view into a strip over the navigation bar area, on whichever edge that bar
 * lies. applyWindowInsets is meant to be called with each new insets value. It picks the edge from
 * the navigation bar insets and takes the strip's thickness from the combined system bar and
 * display cutout insets. The view must sit in a FrameLayout, because its layout params are cast to
 * FrameLayout.LayoutParams and given a gravity.
 */
package ch.admin.swisstopo.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ch.admin.swisstopo.R
import androidx.core.view.WindowInsetsCompat

class NavbarScrimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    init {
        setBackgroundColor(context.getColor(R.color.black_50))
    }

    fun applyWindowInsets(root: View, windowInsets: WindowInsetsCompat) {
        val systemBarsInsets =
            windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        val keyboardBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())

        // Only the first edge with a nonzero navigation bar inset is used, checked in the order
        // bottom, left, right. If all three are zero, the layout params keep their previous size
        // and gravity.
        if (keyboardBarsInsets.bottom > 0) { // inset at the bottom edge
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = systemBarsInsets.bottom
            layoutParams.gravity = Gravity.BOTTOM
            setLayoutParams(layoutParams)
        } else if (keyboardBarsInsets.left > 0) { // inset at the left edge
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.width = systemBarsInsets.left
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.LEFT
            setLayoutParams(layoutParams)
        } else if (keyboardBarsInsets.right > 0) { // inset at the right edge
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.width = systemBarsInsets.right
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.RIGHT
            setLayoutParams(layoutParams)
        }
    }
}
