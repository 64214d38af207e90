/*
 * Serializable value holding east, north and elevation as Double components.
 */
package ch.admin.swisstopo.app.shared.ar

import java.io.Serializable

data class ArCoordinate (
    val east: Double,
    val north: Double,
    val elevation: Double,
) : Serializable {
}
