/*
 * Pairs a view with a slide direction and a predicate that decides whether it may be shown.
 */
package ui.anim

import android.view.View

data class UiAnimDef(
    val view: View,
    val direction: AnimDirection,
    val shouldBeVisible: () -> Boolean
)
