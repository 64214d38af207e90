/*
 * Immutable, serializable latitude and longitude pair with value equality from the data class.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import java.io.Serializable

data class Wgs84Coordinate(

    val latitude: Double,

    val longitude: Double
) : Serializable {
}
