/*
 * Serializable location record with an optional swisstopo ID and altitude, an LV95 coordinate, a
 * box of LV95 coordinates and a zoom level.
 */
package ch.admin.swisstopo.app.shared.database

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate

import java.io.Serializable
import java.util.ArrayList

data class Location(
    val id: Long,
    val swisstopoId: Long?,
    val label: LocationLabel,
    val altitude: Double?,
    val coordinate: Lv95Coordinate,
    val box: ArrayList<Lv95Coordinate>,
    val zoomLevel: Long
) : Serializable
