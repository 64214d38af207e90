/*
 * Calls the fragment's collapseSheet and closeSheet in order, then requests relayout.
 */
package app.location2

import android.widget.EditText

class LambdaLayout(val fragment: LocationDetailBottomSheetFragment,  val editText: EditText) : Runnable {
    override fun run() {
        fragment.collapseSheet()
        fragment.closeSheet()
        editText.requestLayout()
    }
}
