/*
 * Bottom sheet callback with empty slide and state handlers, so open subclasses override only the
 * events they need.
 */
package app.util2

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

open class BottomSheetSlideListener : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
    }
}
