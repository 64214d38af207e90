/*
 * LV95 position used by BegleiterCoordinateSystemHelper for distance and conversion.
 */
package ch.ubique.begleiter.shared.begleiter

data class BegleiterLv95Coordinate(var east: Double,
                                   var north: Double)
