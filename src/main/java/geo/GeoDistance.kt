package geo

import app.extensions.haversineMeters
import ch.ubique.priratec.sdk.realtime.model.LatLng

/**
 * Distances on [LatLng] positions in metres (spherical earth, see haversineMeters).
 */
object GeoDistance {

    fun distance(a: LatLng, b: LatLng): Double = haversineMeters(a.lat, a.lon, b.lat, b.lon)

    /** Sum of the distances between consecutive points. */
    fun polylineLength(polyline: List<LatLng>): Double =
        polyline.zipWithNext { a, b -> distance(a, b) }.sum()

    /** Point at fraction [t] (0..1) of the straight way from [a] to [b]. */
    fun interpolate(a: LatLng, b: LatLng, t: Double): LatLng =
        LatLng(a.lat + (b.lat - a.lat) * t, a.lon + (b.lon - a.lon) * t)
}
