/*
 * Immutable, serializable record of one tour waypoint: its LV95 position, optional title,
 * elevation, rest time, route-point link, distance into the tour and preceding stage.
 */
package ch.admin.swisstopo.app.shared.database

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate

import java.io.Serializable

data class Waypoint(
    val id: Long,
    val title: String?,
    val coordinate: Lv95Coordinate,
    val elevation: Double?,
    val restTime: Double?,
    val routepointId: Long?,
    val metersIntoTour: Double?,
    val stageBefore: Stage?,
    val isControlPoint: Boolean
) : Serializable
