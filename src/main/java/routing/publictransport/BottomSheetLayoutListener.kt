package routing.publictransport

import android.view.View
import ch.admin.swisstopo.R
import kotlin.math.max

/**
 * Once the sheet has been laid out, stores how far the close button reaches below the top of the
 * content holder
 */
class BottomSheetLayoutListener(
    private val sheetView: View,
    private val fragment: RoutingSelectionBottomSheetFragment
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removed first so the offset is measured only once, on the first layout.
        view.removeOnLayoutChangeListener(this)

        // If either view is missing, no offset is stored.
        val closeButton = sheetView
            .findViewById<View?>(R.id.bottom_sheet_close_button)
            ?: return
        val contentHolder = sheetView
            .findViewById<View?>(R.id.bottom_sheet_content_holder_layout)
            ?: return
        // Clamped at zero: bottom 40 and top 56 store 0, not -16.
        fragment.closeButtonOffset.value =
            max(0, closeButton.bottom - contentHolder.top)
    }
}
