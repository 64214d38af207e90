// Stand-in for the GPX/KML reading and writing of the native library libswisstopo_app_shared:
// plain GPX 1.1 and KML 2.2 through the JDK's DOM parser, and the tour statistics (distance,
// ascent, descent, duration at the tour's speed) used by the tour and favourite databases.
package ch.admin.swisstopo.app.shared.database

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.StandinCoordinates
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import org.w3c.dom.Element
import java.io.StringReader
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.math.hypot
import org.xml.sax.InputSource

internal data class GeoPoint(val wgs: Wgs84Coordinate, val ele: Double?, val time: Long?, val name: String?)

internal data class GeoFile(val name: String?, val waypoints: List<GeoPoint>, val track: List<GeoPoint>)

internal object StandinGeoFiles {
    fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun num(d: Double) = String.format(Locale.ROOT, "%.7f", d)
    private fun ele(d: Double) = String.format(Locale.ROOT, "%.1f", d)

    private fun parse(text: String): Element {
        val f = DocumentBuilderFactory.newInstance()
        f.isNamespaceAware = false
        runCatching { f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
        return f.newDocumentBuilder().parse(InputSource(StringReader(text.trim()))).documentElement
    }

    private fun local(e: Element) = e.tagName.substringAfter(':')

    private fun descendants(root: Element, name: String): List<Element> {
        val out = ArrayList<Element>()
        fun walk(e: Element) {
            if (local(e) == name) out.add(e)
            val kids = e.childNodes
            for (i in 0 until kids.length) (kids.item(i) as? Element)?.let { walk(it) }
        }
        walk(root)
        return out
    }

    private fun child(e: Element, name: String): Element? {
        val kids = e.childNodes
        for (i in 0 until kids.length) (kids.item(i) as? Element)?.let { if (local(it) == name) return it }
        return null
    }

    private fun childText(e: Element, name: String) = child(e, name)?.textContent?.trim()?.takeIf { it.isNotEmpty() }

    fun readGpx(gpx: String, parseTime: (String) -> Long?): GeoFile {
        val root = parse(gpx)
        fun point(e: Element) = GeoPoint(
            Wgs84Coordinate(e.getAttribute("lat").toDouble(), e.getAttribute("lon").toDouble()),
            childText(e, "ele")?.toDoubleOrNull(), childText(e, "time")?.let(parseTime), childText(e, "name")
        )
        val name = child(root, "metadata")?.let { childText(it, "name") }
            ?: descendants(root, "trk").firstNotNullOfOrNull { childText(it, "name") }
            ?: descendants(root, "rte").firstNotNullOfOrNull { childText(it, "name") }
        val wpts = descendants(root, "wpt").map(::point)
        val trk = descendants(root, "trkpt").map(::point)
        val rte = descendants(root, "rtept").map(::point)
        return when {
            trk.isNotEmpty() -> GeoFile(name, if (rte.isNotEmpty()) rte else wpts, trk)
            rte.isNotEmpty() -> GeoFile(name, rte, emptyList())
            else -> GeoFile(name, wpts, emptyList())
        }
    }

    private fun coordTuples(text: String): List<GeoPoint> = text.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.mapNotNull {
        val p = it.split(',')
        if (p.size < 2) null
        else GeoPoint(Wgs84Coordinate(p[1].toDouble(), p[0].toDouble()), p.getOrNull(2)?.toDoubleOrNull(), null, null)
    }

    fun readKml(kml: String, parseTime: (String) -> Long?): GeoFile {
        val root = parse(kml)
        val name = descendants(root, "Document").firstNotNullOfOrNull { childText(it, "name") }
            ?: descendants(root, "Placemark").firstNotNullOfOrNull { pm -> childText(pm, "name").takeIf { descendants(pm, "LineString").isNotEmpty() } }
        val waypoints = ArrayList<GeoPoint>()
        val track = ArrayList<GeoPoint>()
        descendants(root, "Placemark").forEach { pm ->
            val title = childText(pm, "name")
            descendants(pm, "Point").forEach { pt ->
                childText(pt, "coordinates")?.let { c -> coordTuples(c).firstOrNull()?.let { waypoints.add(it.copy(name = title)) } }
            }
            descendants(pm, "LineString").forEach { ls -> childText(ls, "coordinates")?.let { track.addAll(coordTuples(it)) } }
            descendants(pm, "Track").forEach { tr ->
                val times = descendants(tr, "when").map { parseTime(it.textContent.trim()) }
                descendants(tr, "coord").forEachIndexed { i, c ->
                    val p = c.textContent.trim().split(Regex("\\s+"))
                    if (p.size >= 2) track.add(GeoPoint(Wgs84Coordinate(p[1].toDouble(), p[0].toDouble()), p.getOrNull(2)?.toDoubleOrNull(), times.getOrNull(i), null))
                }
            }
        }
        return GeoFile(name, waypoints, track)
    }

    /** XOL drawings: the coordinate pairs of their "coordinates" arrays, LV95 or WGS84 by their range. */
    fun readXol(xol: String): GeoFile {
        val name = Regex("\"name\"\\s*:\\s*\"([^\"]*)\"").find(xol)?.groupValues?.get(1)
        val pairs = Regex("\\[\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)(?:\\s*,\\s*(-?\\d+(?:\\.\\d+)?))?\\s*]").findAll(xol).map {
            val a = it.groupValues[1].toDouble()
            val b = it.groupValues[2].toDouble()
            val wgs = if (a > 1000) StandinCoordinates.lv95ToWgs84(if (a < 2_000_000) Lv95Coordinate(a + 2_000_000, b + 1_000_000) else Lv95Coordinate(a, b))
            else Wgs84Coordinate(b, a)
            GeoPoint(wgs, it.groupValues[3].toDoubleOrNull(), null, null)
        }.toList()
        return GeoFile(name, emptyList(), pairs)
    }

    fun writeGpx(name: String, waypoints: List<GeoPoint>, track: List<GeoPoint>, formatTime: (Long) -> String): String {
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        sb.append("<gpx version=\"1.1\" creator=\"swisstopo\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
        sb.append("  <metadata><name>").append(esc(name)).append("</name></metadata>\n")
        fun pt(tag: String, p: GeoPoint, indent: String) {
            sb.append(indent).append('<').append(tag).append(" lat=\"").append(num(p.wgs.latitude)).append("\" lon=\"").append(num(p.wgs.longitude)).append("\">")
            p.ele?.let { sb.append("<ele>").append(ele(it)).append("</ele>") }
            p.time?.let { sb.append("<time>").append(esc(formatTime(it))).append("</time>") }
            p.name?.let { sb.append("<name>").append(esc(it)).append("</name>") }
            sb.append("</").append(tag).append(">\n")
        }
        waypoints.forEach { pt("wpt", it, "  ") }
        if (track.isNotEmpty()) {
            sb.append("  <trk><name>").append(esc(name)).append("</name><trkseg>\n")
            track.forEach { pt("trkpt", it, "    ") }
            sb.append("  </trkseg></trk>\n")
        }
        return sb.append("</gpx>\n").toString()
    }

    private fun kmlCoord(p: GeoPoint) = num(p.wgs.longitude) + "," + num(p.wgs.latitude) + (p.ele?.let { "," + ele(it) } ?: "")

    fun writeKml(name: String, waypoints: List<GeoPoint>, track: List<GeoPoint>): String {
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n")
        sb.append("  <name>").append(esc(name)).append("</name>\n")
        if (track.isNotEmpty()) {
            sb.append("  <Placemark><name>").append(esc(name)).append("</name><LineString><coordinates>")
            sb.append(track.joinToString(" ") { kmlCoord(it) })
            sb.append("</coordinates></LineString></Placemark>\n")
        }
        waypoints.forEach {
            sb.append("  <Placemark>")
            it.name?.let { n -> sb.append("<name>").append(esc(n)).append("</name>") }
            sb.append("<Point><coordinates>").append(kmlCoord(it)).append("</coordinates></Point></Placemark>\n")
        }
        return sb.append("</Document>\n</kml>\n").toString()
    }
}

/** Statistics along a path of LV95 points with optional elevations. */
internal class PathStats(points: List<Pair<Lv95Coordinate, Double?>>) {
    val cumulative = DoubleArray(points.size)
    val cumAscent = DoubleArray(points.size)
    val cumDescent = DoubleArray(points.size)

    init {
        var lastEle: Double? = points.firstOrNull()?.second
        for (i in 1 until points.size) {
            val (a, _) = points[i - 1]
            val (b, e) = points[i]
            cumulative[i] = cumulative[i - 1] + hypot(b.east - a.east, b.north - a.north)
            cumAscent[i] = cumAscent[i - 1]
            cumDescent[i] = cumDescent[i - 1]
            if (e != null) {
                lastEle?.let { if (e > it) cumAscent[i] += e - it else cumDescent[i] += it - e }
                lastEle = e
            }
        }
    }

    val distance get() = cumulative.lastOrNull() ?: 0.0
    val ascent get() = cumAscent.lastOrNull() ?: 0.0
    val descent get() = cumDescent.lastOrNull() ?: 0.0

    companion object {
        /** Walking time by effort: 100 m of ascent count as 1 km, at speed km/h; seconds. */
        fun duration(distance: Double, ascent: Double, speedKmh: Double): Double =
            if (speedKmh <= 0.0) 0.0 else (distance / 1000.0 + ascent / 100.0) / speedKmh * 3600.0
    }
}
