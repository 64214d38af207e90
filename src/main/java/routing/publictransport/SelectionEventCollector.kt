/*
 * Reacts to selection events: a finished selection is published as the fragment result under key
 * RoutingSelection, carrying start and destination coordinates and labels, and then the sheet is
 * hidden; NoSelection only hides the sheet.
 */
package routing.publictransport

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import kotlinx.coroutines.flow.FlowCollector

class SelectionEventCollector(
    private val fragment: RoutingSelectionBottomSheetFragment
) : FlowCollector<SelectionEvent> {

    override suspend fun emit(selectionEvent: SelectionEvent) {
        when (selectionEvent) {
            is SelectionEvent.SelectionResult -> {
                // Receivers read the four values by these exact string keys, so renaming a key
                // here breaks them.
                fragment.setFragmentResult(
                    "RoutingSelection",
                    bundleOf(
                        "startCoord" to selectionEvent.startCoord,
                        "startLabel" to selectionEvent.startLabel,
                        "destCoord" to selectionEvent.destCoord,
                        "destLabel" to selectionEvent.destLabel
                    )
                )
                fragment.hideSheet()
            }
            SelectionEvent.NoSelection -> {
                fragment.hideSheet()
            }
        }
    }
}
