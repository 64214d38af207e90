/*
 * Pairs a required routing start with a destination that may be absent.
 */
package routing

import routing.publictransport.RoutingPoint

data class RoutingPoints (
    val start: RoutingPoint,
    val destination: RoutingPoint?
)
