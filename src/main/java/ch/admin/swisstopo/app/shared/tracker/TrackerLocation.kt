/*
 * One location fix as a Serializable data class; only distanceMeters is nullable, and equality
 * compares every field.
 */
package ch.admin.swisstopo.app.shared.tracker

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import java.io.Serializable

data class TrackerLocation(
    val timestamp: Long,
    val coordinate: Wgs84Coordinate,
    val altitude: Double,
    val speed: Double,
    val course: Double,
    val horizontalAccuracy: Double,
    val verticalAccuracy: Double,
    val distanceMeters: Double?,
) : Serializable
