// Stand-in for the coordinate functions of the native library libswisstopo_app_shared
// (CoordinateSystemHelper): LV95 <-> WGS84 through the map engine stand-in's published swisstopo
// approximation formulas, CH1903, MGRS (UTM on WGS84), distances, parsing and formatting.
// Legacy map coordinates are LV95 metres held as Float (MapFragment builds them that way).
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import java.util.Locale
import kotlin.math.*

object StandinCoordinates {
    private val conv get() = CoordinateConversionHelperInterface.independentInstance()

    fun lv95ToWgs84(c: Lv95Coordinate): Wgs84Coordinate {
        val r = conv.convert(CoordinateSystemIdentifiers.EPSG4326(), Coord(CoordinateSystemIdentifiers.EPSG2056(), c.east, c.north, 0.0))
        return Wgs84Coordinate(latitude = r.y, longitude = r.x)
    }

    fun wgs84ToLv95(c: Wgs84Coordinate): Lv95Coordinate {
        val r = conv.convert(CoordinateSystemIdentifiers.EPSG2056(), Coord(CoordinateSystemIdentifiers.EPSG4326(), c.longitude, c.latitude, 0.0))
        return Lv95Coordinate(east = r.x, north = r.y)
    }

    fun lv95ToCh1903(c: Lv95Coordinate) = Ch1903Coordinate(y = c.east - 2_000_000.0, x = c.north - 1_000_000.0)

    fun distance(a: Lv95Coordinate, b: Lv95Coordinate): Double = hypot(a.east - b.east, a.north - b.north)

    fun distanceToLine(start: Lv95Coordinate, end: Lv95Coordinate, p: Lv95Coordinate): LineDistanceResult {
        val dx = end.east - start.east
        val dy = end.north - start.north
        val len2 = dx * dx + dy * dy
        val t = if (len2 == 0.0) 0.0 else (((p.east - start.east) * dx + (p.north - start.north) * dy) / len2).coerceIn(0.0, 1.0)
        return LineDistanceResult(Lv95Coordinate(start.east + t * dx, start.north + t * dy), t.toFloat())
    }

    fun lv95ToMap(c: Lv95Coordinate) = MapCoordinate(c.east.toFloat(), c.north.toFloat())
    fun mapToLv95(c: MapCoordinate) = Lv95Coordinate(c.x.toDouble(), c.y.toDouble())
    fun wgs84ToMap(c: Wgs84Coordinate) = lv95ToMap(wgs84ToLv95(c))

    /** swisstopo's approximate formula: LV95 height from the WGS84 ellipsoidal height. */
    fun wgs84ToLv95Altitude(c: Wgs84Coordinate, h: Float): Float {
        val phi = (c.latitude * 3600.0 - 169028.66) / 10000.0
        val lambda = (c.longitude * 3600.0 - 26782.5) / 10000.0
        return (h - 49.55 + 2.73 * lambda + 6.94 * phi).toFloat()
    }

    fun formatWgs84(c: Wgs84Coordinate): String =
        String.format(Locale.ROOT, "%.5f° %s, %.5f° %s", abs(c.latitude), if (c.latitude >= 0) "N" else "S", abs(c.longitude), if (c.longitude >= 0) "E" else "W")

    fun formatWgs84Twoline(c: Wgs84Coordinate): String = formatWgs84(c).replace(", ", "\n")

    /**
     * Reads LV95 ("2'600'000 / 1'200'000"), LV03 ("600000 200000"), decimal WGS84 ("46.95, 7.44")
     * degree-minute-second WGS84 ("46°57'08\"N 7°26'22\"E"), degree-minute ("46°57.07'N 7°26.19'E")
     * and decimal degrees with hemispheres as formatWgs84 writes them ("46.95108° N, 7.43864° E");
     * null when the text is none of these or can't be read unambiguously.
     */
    fun parseAnyFormatAndReturnLv95(input: String): Lv95Coordinate? {
        val text = input.trim().replace("’", "'").replace("‘", "'").replace("′", "'").replace("″", "\"")
        parseDms(text)?.let { return wgs84ToLv95(it) }
        // Minutes or seconds that the degree reading couldn't place are no plain numbers either.
        if (Regex("°\\s*\\d").containsMatchIn(text)) return null
        val cleaned = text.replace(Regex("(?<=\\d)'(?=\\d{3})"), "")
        val nums = Regex("[-+]?\\d+(?:[.,]\\d+)?").findAll(cleaned).map { it.value.replace(',', '.').toDouble() }.toList()
            .let { if (it.size == 2) it else Regex("[-+]?\\d+(?:\\.\\d+)?").findAll(cleaned).map { m -> m.value.toDouble() }.toList() }
        if (nums.size != 2) return null
        val (a, b) = nums
        fun lv95(e: Double, n: Double) = if (e in 2_400_000.0..2_900_000.0 && n in 1_000_000.0..1_350_000.0) Lv95Coordinate(e, n) else null
        fun lv03(y: Double, x: Double) = if (y in 400_000.0..900_000.0 && x in 0.0..350_000.0) Lv95Coordinate(y + 2_000_000.0, x + 1_000_000.0) else null
        lv95(a, b)?.let { return it }
        lv95(b, a)?.let { return it }
        lv03(a, b)?.let { return it }
        lv03(b, a)?.let { return it }
        if (abs(a) <= 90.0 && abs(b) <= 180.0) {
            // Latitude first, unless that reading falls outside Switzerland and the swapped one does not.
            val swapped = b in 45.0..48.5 && a in 5.0..11.0 && !(a in 45.0..48.5)
            return wgs84ToLv95(if (swapped) Wgs84Coordinate(b, a) else Wgs84Coordinate(a, b))
        }
        return null
    }

    private fun parseDms(text: String): Wgs84Coordinate? {
        // Seconds only follow minutes marked by their apostrophe. Minutes may go without it (the search
        // drops apostrophes) when nothing but a hemisphere or a separator follows them.
        val part = "(?<![\\d.,])(\\d{1,3}(?:[.,]\\d+)?)\\s*°\\s*(?:(\\d{1,2}(?:[.,]\\d+)?)\\s*(?:'\\s*(?:(\\d{1,2}(?:[.,]\\d+)?)\\s*\"\\s*)?|(?=[NSEWO]|[\\s,;/]|$)))?([NSEWO])?"
        val m = Regex(part, RegexOption.IGNORE_CASE).findAll(text).toList()
        // Digits left unread (46°574"N or 46°51"N once apostrophes are gone) make the text ambiguous.
        if (m.size != 2 || Regex(part, RegexOption.IGNORE_CASE).replace(text, "").any { it.isDigit() }) return null
        val values = m.map { g ->
            val deg = g.groupValues[1].replace(',', '.').toDouble() + (g.groupValues[2].replace(',', '.').toDoubleOrNull() ?: 0.0) / 60.0 +
                (g.groupValues[3].replace(',', '.').toDoubleOrNull() ?: 0.0) / 3600.0
            val hemi = g.groupValues[4].uppercase()
            Pair(if (hemi == "S" || hemi == "W") -deg else deg, hemi)
        }
        val (first, second) = values
        return if (first.second == "E" || first.second == "W" || first.second == "O") Wgs84Coordinate(second.first, first.first)
        else Wgs84Coordinate(first.first, second.first)
    }

    /** MGRS through UTM on the WGS84 ellipsoid (Snyder's series), 1 m precision. */
    fun lv95ToMgrs(c: Lv95Coordinate): MgrsResult {
        val w = lv95ToWgs84(c)
        if (w.latitude < -80.0 || w.latitude > 84.0) return MgrsResult(null, 1)
        val a = 6378137.0
        val f = 1 / 298.257223563
        val e2 = f * (2 - f)
        val ep2 = e2 / (1 - e2)
        val k0 = 0.9996
        val zone = ((w.longitude + 180.0) / 6.0).toInt() + 1
        val lon0 = Math.toRadians((zone - 1) * 6.0 - 180.0 + 3.0)
        val phi = Math.toRadians(w.latitude)
        val n = a / sqrt(1 - e2 * sin(phi).pow(2))
        val t = tan(phi).pow(2)
        val cc = ep2 * cos(phi).pow(2)
        val aa = cos(phi) * (Math.toRadians(w.longitude) - lon0)
        val m = a * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2.pow(3) / 256) * phi - (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2.pow(3) / 1024) * sin(2 * phi) +
            (15 * e2 * e2 / 256 + 45 * e2.pow(3) / 1024) * sin(4 * phi) - (35 * e2.pow(3) / 3072) * sin(6 * phi))
        val easting = k0 * n * (aa + (1 - t + cc) * aa.pow(3) / 6 + (5 - 18 * t + t * t + 72 * cc - 58 * ep2) * aa.pow(5) / 120) + 500000.0
        var northing = k0 * (m + n * tan(phi) * (aa * aa / 2 + (5 - t + 9 * cc + 4 * cc * cc) * aa.pow(4) / 24 +
            (61 - 58 * t + t * t + 600 * cc - 330 * ep2) * aa.pow(6) / 720))
        if (w.latitude < 0) northing += 10_000_000.0
        val band = "CDEFGHJKLMNPQRSTUVWXX"[((w.latitude + 80) / 8).toInt().coerceIn(0, 20)]
        val colLetters = arrayOf("ABCDEFGH", "JKLMNPQR", "STUVWXYZ")[(zone - 1) % 3]
        val rowLetters = "ABCDEFGHJKLMNPQRSTUV"
        val col = colLetters[(easting / 100000).toInt() - 1]
        val rowOffset = if (zone % 2 == 0) 5 else 0
        val row = rowLetters[((northing / 100000).toInt() + rowOffset) % 20]
        val e = (easting % 100000).toInt()
        val nn = (northing % 100000).toInt()
        return MgrsResult(String.format(Locale.ROOT, "%d%c %c%c %05d %05d", zone, band, col, row, e, nn), 0)
    }
}
