/*
 * Immutable, serializable holder of right ascension, declination, distance and apparent Greenwich
 * sidereal time; units are not fixed here.
 */
package ch.admin.swisstopo.app.shared.daylight

import java.io.Serializable

data class EquatorialPosition(
    val rightAscension: Double,
    val declination: Double,
    val distance: Double,
    val apparentGreenwichSiderealTime: Double
) : Serializable
