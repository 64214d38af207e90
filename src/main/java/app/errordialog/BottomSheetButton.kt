/*
 * Pairs a view with lambdas that report its current visibility and enabled state.
 */
package app.errordialog

import android.view.View

internal data class BottomSheetButton(
    val view: View,
    val isVisible: () -> Boolean,
    val isEnabled: () -> Boolean,
)
