/*
 * Models the kinds of rows a connection detail list can show: a summary, one route section, the
 * arrival checkpoint, and footer and spacer markers, plus the map area a row covers.
 */
package app.routing.composables

import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import app.tour.sections.CheckpointState
import app.tour.sections.PublicTransportConnectionViewState
import app.tour.sections.TourSection

sealed class ConnectionItem {
    data class Summary(val connection: PublicTransportConnectionViewState) : ConnectionItem()
    data class Route(val section: TourSection) : ConnectionItem()
    data class Arrival(val to: CheckpointState) : ConnectionItem()
    data object Footer : ConnectionItem()
    data object Spacer : ConnectionItem()

    /**
     * Only Route rows wrapping a foot or public transport section yield bounds, taken from that
     * section; every other row gives null.
     */
    val boundingBox: RectCoord?
        get() = when (this) {
            is Route -> when (section) {
                is TourSection.FootSection -> section.bounds
                is TourSection.PublicTransportSection -> section.bounds
                else -> null
            }
            else -> null
        }
}
