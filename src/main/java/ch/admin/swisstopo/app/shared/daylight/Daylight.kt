/*
 * Immutable, serializable result of a daylight query that pairs each sunrise and sunset, plain and
 * effective, with a coordinate; every field may be null.
 */
package ch.admin.swisstopo.app.shared.daylight

import io.ralmetra.mapscore.shared.map.coordinates.Coord

import java.io.Serializable
import java.util.Date

data class Daylight(
    val sunrise: Date?,
    val sunriseLocation: Coord?,
    val sunset: Date?,
    val sunsetLocation: Coord?,
    val effectiveSunrise: Date?,
    val effectiveSunriseLocation: Coord?,
    val effectiveSunset: Date?,
    val effectiveSunsetLocation: Coord?
) : Serializable
