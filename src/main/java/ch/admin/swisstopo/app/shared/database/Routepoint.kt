/*
 * Serializable route point with an ID, an LV95 coordinate, an elevation and an optional timestamp.
 */
package ch.admin.swisstopo.app.shared.database

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate

import java.io.Serializable

data class Routepoint(
    val id: Long,
    val coordinate: Lv95Coordinate,
    val elevation: Double,
    val timestamp: Long?
) : Serializable
