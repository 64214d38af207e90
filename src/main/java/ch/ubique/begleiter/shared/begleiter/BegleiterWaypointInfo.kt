/*
 * Mutable timing values for one waypoint, each nullable: time reached, pause and time left.
 */
package ch.ubique.begleiter.shared.begleiter

data class BegleiterWaypointInfo(
    var timeReached: Double?,
    var pauseDuration: Double?,
    var timeLeft: Double?,
)
