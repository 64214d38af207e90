/*
 * Results the picker emits: a start and destination pair, where a null coordinate means the
 * current location, or NoSelection.
 */
package routing.publictransport

import ch.admin.swisstopo.net.model.location.Lv95Coordinate

sealed class SelectionEvent {
    data class SelectionResult(
        val startCoord: Lv95Coordinate?,
        val startLabel: String?,
        val destCoord: Lv95Coordinate?,
        val destLabel: String?
    ) : SelectionEvent()

    object NoSelection : SelectionEvent()
}
