package util

import android.view.View
import android.view.ViewGroup

/**
 * The bottom edge of this view in its parent, in pixels, plus its bottom margin: the height a
 * parent needs from its top to show this view whole.
 */
fun View.getBottomPx(): Int =
    bottom + ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
