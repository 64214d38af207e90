package app.extensions

import android.view.View

private const val SLIDE_DURATION_MS = 250L

/**
 * Shows the view and slides it from the offset ([translationX], [translationY]) px to its place,
 * fading it in from transparent when [fade] is set.
 */
fun View.slideIn(translationX: Int, translationY: Int, fade: Boolean) {
    animate().cancel()
    this.translationX = translationX.toFloat()
    this.translationY = translationY.toFloat()
    alpha = if (fade) 0f else 1f
    visibility = View.VISIBLE
    animate()
        .translationX(0f)
        .translationY(0f)
        .alpha(1f)
        .setDuration(SLIDE_DURATION_MS)
        .withEndAction(null)
        .start()
}

/**
 * Slides the view from its place to the offset ([translationX], [translationY]) px, fading it
 * out when [fade] is set, and hides it (GONE) at the end; its translation is then reset.
 */
fun View.slideOut(translationX: Int, translationY: Int, fade: Boolean) {
    animate().cancel()
    animate()
        .translationX(translationX.toFloat())
        .translationY(translationY.toFloat())
        .alpha(if (fade) 0f else alpha)
        .setDuration(SLIDE_DURATION_MS)
        .withEndAction {
            visibility = View.GONE
            this.translationX = 0f
            this.translationY = 0f
            alpha = 1f
        }
        .start()
}
