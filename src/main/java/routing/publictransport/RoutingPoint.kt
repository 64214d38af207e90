/*
 * Models a route endpoint as either the device's current location or a labelled Lv95Coordinate.
 */
package routing.publictransport

import ch.admin.swisstopo.net.model.location.Lv95Coordinate

sealed class RoutingPoint {

    object CurrentLocation : RoutingPoint()

    data class Custom(val coordinate: Lv95Coordinate, val label: String) : RoutingPoint()
}
