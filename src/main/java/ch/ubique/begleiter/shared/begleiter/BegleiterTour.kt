/*
 * Mutable data holder for a tour: its type, numeric totals, an elevation map of float pairs,
 * waypoints, route points and an optional start time.
 */
package ch.ubique.begleiter.shared.begleiter

data class BegleiterTour(
    var identifier: Long,
    var title: String,
    var type: BegleiterTourType,
    var distance: Double,
    var duration: Double,
    var ascent: Double,
    var descent: Double,
    var speed: Double,
    var elevationProfileValues: HashMap<Float, Float>,
    var nonControlPoints: ArrayList<BegleiterWaypoint>,
    var route: ArrayList<BegleiterPoint>,
    var startTime: Long?,
)
