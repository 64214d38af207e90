/*
 * Mutable, value-compared and Java-serializable record of one location fix, passed to Begleiter
 * and BegleiterDatabase.
 */
package ch.admin.swisstopo.app.shared.begleiter

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import java.io.Serializable

data class BegleiterLocation(
    var coordinate: Wgs84Coordinate,
    var timestamp: Long,
    var altitude: Double,
    var horizontalAccuracy: Double,
    var verticalAccuracy: Double,
    var speed: Double,
    var course: Double,
    var isBackground: Boolean,
) : Serializable
