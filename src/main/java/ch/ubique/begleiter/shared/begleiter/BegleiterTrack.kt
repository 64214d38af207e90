/*
 * Mutable track record whose tour id and stop timestamp may be null.
 */
package ch.ubique.begleiter.shared.begleiter

data class BegleiterTrack(
    var id: Long,
    var tourId: Long?,
    var name: String,
    var startTimestamp: Long,
    var stopTimestamp: Long?,
    var debugRouteDescription: String?,
)
