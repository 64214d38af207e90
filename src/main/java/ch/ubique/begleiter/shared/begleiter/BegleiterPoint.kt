/*
 * Pairs an LV95 coordinate with an elevation value.
 */
package ch.ubique.begleiter.shared.begleiter

data class BegleiterPoint(var coordinate: BegleiterLv95Coordinate,
                          var elevation: Double)
