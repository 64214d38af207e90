package app.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import kotlin.math.abs

/**
 * The height of the [View], including the margin from the layout params.
 * Returns 0 when the [View] is not [View.VISIBLE].
 */
fun View.getHeightWithMargins(): Int = if (visibility != View.VISIBLE) {
    0
} else {
    val topMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    val bottomMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    height + topMargin + bottomMargin
}

/**
 * Animates the [View] out and sets it to [visibility] once the animation ends.
 * @param duration The duration of the animation, scaled by the current alpha.
 * @param translationXby Optional animate the X coordinate while hiding
 * @param translationYby Optional animate the Y coordinate while hiding
 * @param fade Optional fade the view while hiding
 * @param visibility The visibility set when the animation ends.
 */
fun View.animateVisibility(
    duration: Long = resources.getInteger(android.R.integer.config_shortAnimTime).toLong(),
    translationXby: Float = 0.0f,
    translationYby: Float = 0.0f,
    fade: Boolean = true,
    visibility: Int = View.GONE
) {
    animate()
        .setDuration((duration * alpha).toLong())
        .alpha(if (fade) 0.0f else 1.0f)
        .translationX(translationXby)
        .translationY(translationYby)
        .setInterpolator(AccelerateInterpolator())
        .setListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Runs when the animation ends, so the view stays VISIBLE while it fades out.
                    this@animateVisibility.visibility = visibility
                }
            }
        )
}

/**
 * Sets a click listener that only fires while the [View] is visible and fully opaque.
 */
fun View.setClickListenerWhenVisible(listener: View.OnClickListener) {
    this.setOnClickListener { view ->
        if (visibility == View.VISIBLE && abs(alpha - 1.0f) < 0.01f) {
            listener.onClick(view)
        }
    }
}

/**
 * Animates the visibility of the [View] to be [View.VISIBLE].
 * @param duration The duration of the animation.
 * @param translationXby Optional animate the X coordinate while showing
 * @param translationYby Optional animate the Y coordinate while showing
 * @param fade Optional fade the view while showing
 */
fun View.animateShow(
    duration: Long = resources.getInteger(android.R.integer.config_shortAnimTime).toLong(),
    translationXby: Float = 0.0f,
    translationYby: Float = 0.0f,
    fade: Boolean = true
) {
    // A view that is still hiding is VISIBLE, so the running hide is replaced by a show from its current state.
    if (visibility == View.VISIBLE) {
        animate()
            .setListener(null)
            .setDuration(duration)
            .alpha(1.0f)
            .translationX(0.0f)
            .translationY(0.0f)
            .setInterpolator(DecelerateInterpolator())
        return
    }
    visibility = View.VISIBLE
    // The translation offsets set the start position, and the view animates back to 0.
    alpha = if (fade) 0.0f else 1.0f
    translationX = translationXby
    translationY = translationYby
    animate()
        .setDuration(duration)
        .alpha(1.0f)
        .translationX(0.0f)
        .translationY(0.0f)
        .setInterpolator(DecelerateInterpolator())
        .setListener(null)
}

fun View.setHeight(height: Int) {
    // Assigning layoutParams again triggers a relayout. Changing the height field alone does not.
    layoutParams = layoutParams.apply {
        this.height = height
    }
}
