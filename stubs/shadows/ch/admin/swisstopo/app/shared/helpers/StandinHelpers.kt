// Stand-in for the static helpers of the native library libswisstopo_app_shared: elevation axis
// ticks (GraphHelper), route bounding box, waypoint letters and control-point filter (TourHelper),
// linear resampling of a profile (SamplingHelper), GPX track/waypoint conversion (GpxExportConverter).
package ch.admin.swisstopo.app.shared.helpers

import ch.admin.swisstopo.app.shared.database.Route
import ch.admin.swisstopo.app.shared.database.Waypoint
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

object StandinHelpers {
    /** Round bounds around min..max with a step from the usual 1-2-5 (metres) or 1-2.5-5 (feet) series, about tickCount steps. */
    fun makeYTicksForElevation(min: Double, max: Double, tickCount: Int, usesFeet: Boolean): GraphTicks {
        val lo = minOf(min, max)
        val hi = max(max(min, max), lo + 1.0)
        val raw = (hi - lo) / max(1, tickCount)
        var magnitude = 1.0
        while (magnitude * 10 <= raw) magnitude *= 10
        while (magnitude > raw && magnitude > 1.0) magnitude /= 10
        val factors = if (usesFeet) listOf(1.0, 2.5, 5.0, 10.0) else listOf(1.0, 2.0, 5.0, 10.0)
        val step = factors.map { it * magnitude }.first { it >= raw }
        val lower = floor(lo / step) * step
        val upper = max(ceil(hi / step) * step, lower + step)
        return GraphTicks(lower, upper, step)
    }

    fun boundingBox(route: Route, paddingPercent: Float): RectCoord {
        val pts = route.points.map { it.coordinate }
        require(pts.isNotEmpty()) { "empty route" }
        val minE = pts.minOf { it.east }
        val maxE = pts.maxOf { it.east }
        val minN = pts.minOf { it.north }
        val maxN = pts.maxOf { it.north }
        val padE = (maxE - minE) * paddingPercent
        val padN = (maxN - minN) * paddingPercent
        val lv95 = CoordinateSystemIdentifiers.EPSG2056()
        return RectCoord(Coord(lv95, minE - padE, maxN + padN, 0.0), Coord(lv95, maxE + padE, minN - padN, 0.0))
    }

    /** The first and last waypoint and every waypoint that is not a control point. */
    fun filterNonControlPoints(wayPoints: List<Waypoint>): ArrayList<Waypoint> =
        ArrayList(wayPoints.filterIndexed { i, w -> i == 0 || i == wayPoints.lastIndex || !w.isControlPoint })

    /** A, B, ..., Z, AA, AB, ... */
    fun waypointName(index: Long): String {
        var n = index
        val sb = StringBuilder()
        do {
            sb.append('A' + (n % 26).toInt())
            n = n / 26 - 1
        } while (n >= 0)
        return sb.reverse().toString()
    }

    fun sampleLinear(values: Map<Float, Float>, numSamples: Int): HashMap<Float, Float> {
        val sorted = values.toSortedMap().entries.toList()
        val out = HashMap<Float, Float>()
        if (sorted.isEmpty() || numSamples <= 0) return out
        if (sorted.size == 1 || numSamples == 1) return hashMapOf(sorted.first().key to sorted.first().value)
        val first = sorted.first().key
        val last = sorted.last().key
        var j = 0
        for (i in 0 until numSamples) {
            val x = first + (last - first) * i / (numSamples - 1)
            while (j < sorted.size - 2 && sorted[j + 1].key < x) j++
            val (x0, y0) = sorted[j]
            val (x1, y1) = sorted[j + 1]
            out[x] = if (x1 == x0) y0 else y0 + (y1 - y0) * ((x - x0) / (x1 - x0)).coerceIn(0f, 1f)
        }
        return out
    }

    fun convertTrackpointsToWaypoints(gpx: String): String =
        gpx.replace(Regex("</?trkseg>\\s*"), "").replace(Regex("<trk>\\s*(<name>.*?</name>)?\\s*", RegexOption.DOT_MATCHES_ALL), "")
            .replace(Regex("</trk>\\s*"), "").replace("<trkpt", "<wpt").replace("</trkpt>", "</wpt>")

    fun convertWaypointsToTrackpoints(gpx: String): String {
        val points = Regex("<wpt\\b.*?</wpt>|<wpt\\b[^>]*/>", RegexOption.DOT_MATCHES_ALL).findAll(gpx).map { it.value }.toList()
        if (points.isEmpty()) return gpx
        val track = "<trk><trkseg>\n" + points.joinToString("\n") { it.replace("<wpt", "<trkpt").replace("</wpt>", "</trkpt>") } + "\n</trkseg></trk>\n"
        val withoutWpts = points.fold(gpx) { acc, p -> acc.replace(p, "") }
        return withoutWpts.replace("</gpx>", "$track</gpx>")
    }
}
