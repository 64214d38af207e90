/*
 * Mutable data holder pairing a segment index with a position in meters.
 */
package ch.ubique.begleiter.shared.begleiter

data class BegleiterSegmentInfo(
    var segmentIndex: Long,
    var segmentPositionMeters: Double,
)
