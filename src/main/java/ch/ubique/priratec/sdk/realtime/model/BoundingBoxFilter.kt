/*
 * Holds a map area as two corners plus optional filter strings; unless given, the filter level is
 * a bucket of the distance between the corners.
 */
package ch.ubique.priratec.sdk.realtime.model

import com.squareup.moshi.JsonClass
import geo.GeoDistance

@JsonClass(generateAdapter = true)
data class BoundingBoxFilter(
    val topLeft: LatLng,
    val bottomRight: LatLng,
    val filterLevel: Int = calculateFilterLevel(topLeft, bottomRight),
    val customFilter: String? = null,
    val operator: String? = null
) {

    companion object {
        fun calculateFilterLevel(topLeft: LatLng, bottomRight: LatLng): Int {
            val diagonal = GeoDistance.distance(topLeft, bottomRight)
            // The buckets are half-open: a diagonal of 5000 gives 1, and exactly 24000 gives 4.
            return when {
                diagonal < 3000 -> 0
                diagonal < 6000 -> 1
                diagonal < 12000 -> 2
                diagonal < 24000 -> 3
                else -> 4
            }
        }
    }
}
