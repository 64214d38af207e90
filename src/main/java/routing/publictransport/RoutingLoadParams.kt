/*
 * Groups the inputs for one connection search: a start point, an optional destination, and the
 * chosen time and date.
 */
package routing.publictransport

internal data class RoutingLoadParams(
    val startPoint: RoutingPoint,
    val destination: RoutingPoint?,
    val timeAndDate: TimeAndDate
)
