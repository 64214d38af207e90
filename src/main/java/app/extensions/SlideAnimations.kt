package app.extensions

import android.view.View

/**
 * Shows the view by sliding it in from the offset ([translationX], [translationY] in px) to its
 * place, optionally fading in.
 */
fun View.slideIn(translationX: Int, translationY: Int, fade: Boolean) =
    animateShow(translationXby = translationX.toFloat(), translationYby = translationY.toFloat(), fade = fade)

/**
 * Hides the view (GONE at the end) by sliding it to the offset ([translationX], [translationY] in
 * px), optionally fading out.
 */
fun View.slideOut(translationX: Int, translationY: Int, fade: Boolean) =
    animateVisibility(translationXby = translationX.toFloat(), translationYby = translationY.toFloat(), fade = fade)
