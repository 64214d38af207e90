/*
 * Stores a route's points, its total length and each point's cumulative fraction of that length,
 * built from an encoded polyline or from a point list. positionAt turns a progress fraction into a
 * coordinate by finding the neighbouring points in that ascending fraction list and interpolating
 * between them.
 */
package app.realtime2

import ch.ubique.priratec.sdk.realtime.model.LatLng
import ch.ubique.priratec.sdk.realtime.model.VehicleRouteInformation

import geo.GeoDistance
import app.geo.polyline.PolylineDecoder

data class VehicleRoutePolyline(
    val polyline: List<LatLng>,
    val polylineLength: Double,
    val polylineProgress: List<Double>
) {
    companion object {


        fun fromRouteInformation(routeInformation: VehicleRouteInformation): VehicleRoutePolyline {
            val decodedPolyline = PolylineDecoder.decode(routeInformation.polyline).map { LatLng(it.latitude, it.longitude) }
            return fromPolyline(decodedPolyline)
        }

        fun fromPolyline(polyline: List<LatLng>): VehicleRoutePolyline {
            val routePolylineLength = GeoDistance.polylineLength(polyline)

            // relative progress at each polyline point, from 0.0 to 1.0
            val routePolylineProgress = buildList(polyline.size) {
                add(0.0)
                // Adds cumulative fractions for the interior points 1..size-2 only; for example,
                // segments of 30 m and 70 m give [0.0, 0.3, 1.0].
                for (i in 0 until polyline.size - 2) {
                    add(this[lastIndex]
                        .plus(GeoDistance.distance(polyline[i], polyline[i + 1]) / routePolylineLength))
                }
                // The end point is set to exactly 1.0 rather than summed, so rounding cannot keep
                // positionAt(1.0) from finding an exact match.
                add(1.0)
            }
            return VehicleRoutePolyline(
                polyline,
                routePolylineLength,
                routePolylineProgress
            )
        }

    }

    fun positionAt(progress: Double): LatLng {
        val binarySearchResult = polylineProgress.binarySearch(progress)
        if (binarySearchResult >= 0)
            return polyline[binarySearchResult]
        else {
            // On a miss, binarySearch returns -(insertionPoint) - 1, so i1 and i2 are the points
            // just below and above; fractions [0.0, 0.4, 1.0] and progress 0.7 give -3, i1 = 1, i2
            // = 2, t = 0.5. Progress must lie in 0.0..1.0.
            val i1 = -binarySearchResult - 2
            val i2 = -binarySearchResult - 1
            // p = (i1) + t * ((i2) - (i1))
            // t = (p - (i1)) / ((i2) - (i1))
            val t = (progress - polylineProgress[i1]) / (polylineProgress[i2] - polylineProgress[i1])
            return GeoDistance.interpolate(polyline[i1], polyline[i2], t)
        }
    }

}
