/*
 * Decodes an encoded polyline into points, each tagged with its share of the total path length,
 * then maps a relative position to a point on the track. The init block computes cumulative
 * distances once. getLatLongAt rescales the requested position from the progressStart..progressEnd
 * window (default 0..1) into 0..1, then binary-searches the tagged points and interpolates between
 * neighbours.
 */
package app.tour.sections

import app.extensions.distanceMeters
import app.extensions.interpolate
import geo.GeoPoint
import app.geo.polyline.PolylineDecoder

class PolylineTrack(polyline: String, progressStart: Float?, progressEnd: Float?) {
    private val progressStart = progressStart ?: 0f
    private val progressEnd = progressEnd ?: 1f
    private val coords: List<PolylineCoord>

    data class PolylineCoord(val progress: Float, val latLong: GeoPoint)


    init {
        val coordinates = PolylineDecoder.decode(polyline)

        // An empty decode gets a single 0 so that last() below has an element; coords stays empty
        // because mapIndexed runs over no points.
        val coordinateDistances = if (coordinates.isEmpty()) {
            listOf(0f)
        } else {
            coordinates
                    .foldIndexed(ArrayList<Float>(coordinates.size)) { index, accumulator, coord ->
                        accumulator.apply {
                            // Each entry is the running path length in meters up to that point;
                            // three points 100 m and 300 m apart give 0, 100, 400.
                            add(if (index == 0) 0f else last() + coordinates[index - 1].distanceMeters(coord).toFloat())
                        }
                    }
        }

        // Dividing by the total gives fractions in 0..1, so 0, 100, 400 become 0, 0.25, 1.
        coords = coordinates.mapIndexed { index, geoPoint ->
            PolylineCoord(coordinateDistances[index] / coordinateDistances.last(), geoPoint)
        }
    }

    fun getLatLongAt(relativePosition: Float): GeoPoint? {
        if (isEmpty()) return null

        // With a window of 0.2..0.6, a relative position of 0.4 maps to progress 0.5.
        val progress = (relativePosition - progressStart) / (progressEnd - progressStart)
        val index = coords.binarySearch { it.progress.compareTo(progress) }

        // a negative index encodes the insertion point; interpolate between its neighbours
        return when {
            // For progress 0.5 over 0, 0.25, 1, the search returns -3, so the result is
            // interpolated between coords[1] and coords[2] at (0.5-0.25)/0.75 = 1/3. Progress
            // below 0 or above 1 returns the first or last point.
            index >= 0 -> coords[index].latLong
            -index - 2 < 0 -> coords.first().latLong
            -index - 1 >= coords.size -> coords.last().latLong
            else -> coords[-index - 2].latLong.interpolate(
                    coords[-index - 1].latLong,
                    (progress - coords[-index - 2].progress) / (coords[-index - 1].progress - coords[-index - 2].progress)
            )
        }
    }

    fun isEmpty(): Boolean = coords.isEmpty()
}
