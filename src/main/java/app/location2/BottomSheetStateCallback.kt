/*
 * Reacts to bottom sheet state changes by passing every listed edit text to the fragment's
 * resetFocus once the sheet becomes collapsed, hidden or half expanded.
 */
package app.location2

import android.view.View
import android.widget.EditText
import app.extensions.resetFocus
import app.util2.BottomSheetSlideListener
import com.google.android.material.bottomsheet.BottomSheetBehavior

class LambdaOnStateUpdate(val editTexts: List<EditText>, val fragment: LocationDetailBottomSheetFragment) : BottomSheetSlideListener() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Any other state, such as expanded or dragging, leaves focus as it is.
        if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            for (editText in editTexts) {
                fragment.resetFocus(editText)
            }
        }
    }
}
