/*
 * Computes great-circle distance in meters with the haversine formula on a sphere, and the
 * GeoPoint extension passes both points' latitude and longitude to haversineMeters.
 */
package app.extensions

import geo.GeoPoint
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

fun haversineMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = sin(dLat / 2) * sin(dLat / 2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
        sin(dLon / 2) * sin(dLon / 2)
    // c is the central angle in radians, which the radius below scales into meters.
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))
    val radiusMeters = 6_371_000.0
    return radiusMeters * c
}

fun GeoPoint.distanceMeters(other: GeoPoint): Double {
    return haversineMeters(this.latitude, this.longitude, other.latitude, other.longitude)
}
