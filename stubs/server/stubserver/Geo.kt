// Stands in for the web APIs the app calls: the geometry the stand-in server computes its answers
// with (swisstopo's published LV95/WGS84 approximation formulas, distances, encoded polylines).
package stubserver

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

internal object Geo {

    /** WGS84 (degrees) to LV95 (east, north), swisstopo's approximate formulas (about 1 m). */
    fun toLv95(lat: Double, lon: Double): Pair<Double, Double> {
        val phi = (lat * 3600 - 169028.66) / 10000
        val lambda = (lon * 3600 - 26782.5) / 10000
        val e = 2600072.37 + 211455.93 * lambda - 10938.51 * lambda * phi -
            0.36 * lambda * phi * phi - 44.54 * lambda.pow(3)
        val n = 1200147.07 + 308807.95 * phi + 3745.25 * lambda * lambda + 76.63 * phi * phi -
            194.56 * lambda * lambda * phi + 119.79 * phi.pow(3)
        return e to n
    }

    /** LV95 (east, north) to WGS84 (lat, lon in degrees), swisstopo's approximate formulas. */
    fun toWgs84(east: Double, north: Double): Pair<Double, Double> {
        val y = (east - 2600000) / 1e6
        val x = (north - 1200000) / 1e6
        val lambda = 2.6779094 + 4.728982 * y + 0.791484 * y * x + 0.1306 * y * x * x - 0.0436 * y.pow(3)
        val phi = 16.9023892 + 3.238272 * x - 0.270978 * y * y - 0.002528 * x * x -
            0.0447 * y * y * x - 0.0140 * x.pow(3)
        return phi * 100 / 36 to lambda * 100 / 36
    }

    /** Whether a pair of numbers given as lat/lon is in fact an LV95 east/north pair. */
    fun isLv95(a: Double, b: Double) = a > 1000 && b > 1000

    /** Great-circle distance in metres. */
    fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = 6371000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 2 * r * asin(sqrt(a))
    }

    /** Google's encoded polyline form with five decimals, which app/geo/polyline/PolylineDecoder reads. */
    fun encodePolyline(points: List<Pair<Double, Double>>): String {
        val out = StringBuilder()
        var lastLat = 0L
        var lastLon = 0L
        for ((lat, lon) in points) {
            val la = (lat * 1e5).roundToLong()
            val lo = (lon * 1e5).roundToLong()
            encode(la - lastLat, out)
            encode(lo - lastLon, out)
            lastLat = la
            lastLon = lo
        }
        return out.toString()
    }

    private fun encode(value: Long, out: StringBuilder) {
        var v = if (value < 0) (value shl 1).inv() else value shl 1
        while (v >= 0x20) {
            out.append(((0x20 or (v and 0x1f).toInt()) + 63).toChar())
            v = v shr 5
        }
        out.append((v + 63).toInt().toChar())
    }
}
