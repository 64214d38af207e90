package app.extensions

import android.view.View

/**
 * Shows the view with a fade, sliding it up from [translationY] px below its place.
 */
fun View.showAnimated(translationY: Float = 0.0f) = animateShow(translationYby = translationY)

/**
 * Hides the view (GONE at the end) with a fade, sliding it [translationY] px down.
 */
fun View.hideAnimated(translationY: Float = 0.0f) = animateVisibility(translationYby = translationY)

/**
 * Makes a status-bar scrim exactly as tall as the top inset [top] (px).
 */
fun View.applyTopInset(top: Int) = setHeight(top)
