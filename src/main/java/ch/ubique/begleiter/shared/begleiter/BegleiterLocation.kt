/*
 * Carries one position sample with its accuracies and motion values into Begleiter.addLocation, or
 * into Begleiter.start as the last location.
 */
package ch.ubique.begleiter.shared.begleiter

data class BegleiterLocation(var coordinate: BegleiterWgs84Coordinate,
                             var timestamp: Long,
                             var altitude: Double,
                             var horizontalAccuracy: Double,
                             var verticalAccuracy: Double,
                             var speed: Double,
                             var course: Double,
                             var isBackground: Boolean)
