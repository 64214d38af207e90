/*
 * Slides each defined view in or out along its direction. The start or end offset is computed from
 * the view's position within its parent, so the view moves fully past that edge.
 */
package ui.anim

import android.view.View
import android.view.ViewGroup

import app.extensions.slideIn
import app.extensions.slideOut

class UiAnimator(
    private val animDefinitions: List<UiAnimDef>
) {
    fun animate(visible: Boolean) {
        animDefinitions.forEach { animDef ->
            val isCurrentlyVisible = animDef.view.visibility == View.VISIBLE
            // The predicate only blocks showing; hiding ignores it.
            val shouldBeVisible = animDef.shouldBeVisible()

            // Skip views that are already in the requested state or must not be shown
            if (
                (visible && isCurrentlyVisible) ||
                (visible && !shouldBeVisible) ||
                (!visible && !isCurrentlyVisible)
            ) return@forEach

            val parent = animDef.view.parent
            val parentFrameHeight = (parent as? ViewGroup)?.height
            val parentFrameWidth = (parent as? ViewGroup)?.width
            val x = when (animDef.direction) {
                // Translating by -right puts the view's right edge at the parent's left edge. For
                // example, right = 300 gives x = -300.
                AnimDirection.LEFT -> -animDef.view.right
                // For example, parent width 1080 and left 800 give x = 280. A parent that is not a
                // ViewGroup gives 0, so there is no shift.
                AnimDirection.RIGHT -> parentFrameWidth?.let { it - animDef.view.left } ?: 0
                else -> 0
            }
            val y = when (animDef.direction) {
                // Same as LEFT on the vertical axis.
                AnimDirection.TOP -> -animDef.view.bottom
                // For example, parent height 1920 and top 1700 give y = 220.
                AnimDirection.BOTTOM -> parentFrameHeight?.let { it - animDef.view.top } ?: 0
                else -> 0
            }

            if (visible) {
                animDef.view.slideIn(translationX = x, translationY = y, fade = false)
            } else {
                animDef.view.slideOut(translationX = x, translationY = y, fade = false)
            }
        }
    }
}
