/*
 * Turns an encoded polyline string into GeoPoints. Each point is two variable-length signed
 * deltas, latitude then longitude, added to running totals and scaled by 1e-5. A string that ends
 * mid-value throws StringIndexOutOfBoundsException.
 */
package app.geo.polyline

import geo.GeoPoint

object PolylineDecoder {
    /** Decodes an encoded polyline; coordinates are stored with five decimal places. */
    @JvmStatic
    fun decode(encodedPath: String): List<GeoPoint> {
        var len = encodedPath.length
        val path: MutableList<GeoPoint> = ArrayList(len / 2)
        var index = 0
        var lat = 0
        var lng = 0
        while (index < len) {
            // Starting at 1 and subtracting 1 per character cancels the continuation bits, so the
            // sum equals the plain 5-bit chunk value; '?' gives 0 and '@' gives 1.
            var result = 1
            var shift = 0
            var b: Int
            do {
                b = encodedPath[index++].code - 63 - 1
                result += b shl shift
                shift += 5
            } while (b >= 0x1f)
            // Odd values are negative: 1 becomes -1 and 2 becomes 1, so '@' moves latitude by
            // -0.00001.
            lat += if (result and 1 != 0) (result shr 1).inv() else result shr 1
            result = 1
            shift = 0
            do {
                b = encodedPath[index++].code - 63 - 1
                result += b shl shift
                shift += 5
            } while (b >= 0x1f)
            lng += if (result and 1 != 0) (result shr 1).inv() else result shr 1
            val p = GeoPoint(lat * 1e-5, lng * 1e-5)
            path.add(p)
        }
        return path
    }
}
