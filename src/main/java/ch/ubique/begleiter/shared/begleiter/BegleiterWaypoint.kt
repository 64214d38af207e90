/*
 * Mutable waypoint that holds only an optional distance in meters into the tour.
 */
package ch.ubique.begleiter.shared.begleiter

data class BegleiterWaypoint(
    var metersIntoTour: Double?,
)
