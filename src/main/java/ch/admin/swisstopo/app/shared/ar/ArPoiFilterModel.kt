/*
 * Serializable record of a POI's scores, coordinate, type string, visibility altitude and debug
 * label.
 */
package ch.admin.swisstopo.app.shared.ar

import java.io.Serializable

data class ArPoiFilterModel (
    val globalScore: Double,
    val localScore: Double,
    val coordinate: ArCoordinate,
    val type: String,
    val visibilityAltitude: Double,
    val debugLabel: String,
) : Serializable {
}
