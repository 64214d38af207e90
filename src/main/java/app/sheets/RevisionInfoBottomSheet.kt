/*
 * Revision-info bottom sheet that mirrors the coordinates in the activity-scoped RevisionViewModel
 * onto the map. When the sheet starts, it converts the current coordinates to legacy coordinates
 * and sets them as the revisions overlay selection through drawerViewModel.triggerMapEvent. When
 * it is destroyed, it clears those coordinates and disables the overlay. The half-expanded ratio
 * starts at 1.0 and follows setSheetHeightRatio, while the maximum slide ratio is fixed at 0.5.
 */
package app.sheets

import androidx.fragment.app.activityViewModels
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import revisions.RevisionViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior

class RevisionInfoBottomSheet : BottomSheetFragment(R.layout.fragment_revision_info) {

    private val viewModel by activityViewModels<RevisionViewModel>()

    private var slideOffset: Float = 1.0f

    /**
     * Null while the fragment has no context.
     */
    override fun getBasePeekHeight(): Int? =
        context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    override fun getDefaultSheetState(): Int =
        BottomSheetBehavior.STATE_EXPANDED

    override val hasCloseButton: Boolean
        get() = true

    override fun getHalfExpandedRatio(): Float =
        slideOffset

    override fun getMaxSlideRatio(): Float =
        0.5f

    override fun onStart() {
        super.onStart()
        drawerViewModel.triggerMapEvent {
            // Skips the whole update when no revisions overlay handler is available.
            val selectionHandler = getRevisionsOverlayHandler() ?: return@triggerMapEvent
            // The converted list is copied into an ArrayList before it is handed to the handler.
            selectionHandler.setSelection(
                viewModel.coords.value.map(Lv95Coordinate::toLegacyCoordinate).let { ArrayList(it) })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        drawerViewModel.triggerMapEvent {
            // The view model lives with the activity, so the coordinates would outlive this sheet
            // unless they are emptied here.
            viewModel.setCoords(emptyList())
            setOverlayEnabled(false)
        }
    }

    override fun setSheetHeightRatio(sheetHeightRatio: Float) {
        slideOffset = sheetHeightRatio
    }

    companion object {
        fun newInstance(): RevisionInfoBottomSheet {
            return RevisionInfoBottomSheet()
        }
    }
}
