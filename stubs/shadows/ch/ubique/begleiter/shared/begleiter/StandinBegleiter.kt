// Stand-in for the native tour companion of libbegleiter (Begleiter): follows the GPS fixes along the
// active tour's route (nearest point on the route ahead of the last progress), reports progress,
// the estimate to the end and per waypoint (time reached, time left) to the UI callbacks, and keeps
// the tracks and fixes in SQLite at the database path the app passes (in memory without one).
package ch.ubique.begleiter.shared.begleiter

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import java.io.File
import kotlin.math.hypot

class StandinBegleiter(path: String?) : Begleiter() {
    /** Without a path the tracks are kept in memory only. */
    private val db: SQLiteDatabase = run {
        path?.let { File(it).absoluteFile.parentFile?.mkdirs() }
        (if (path == null) SQLiteDatabase.create(null) else SQLiteDatabase.openOrCreateDatabase(File(path), null)).apply {
            execSQL("CREATE TABLE IF NOT EXISTS tracks (id INTEGER PRIMARY KEY AUTOINCREMENT, tour_id INTEGER, name TEXT NOT NULL, " +
                "start_ts INTEGER NOT NULL, stop_ts INTEGER)")
            execSQL("CREATE TABLE IF NOT EXISTS fixes (track_id INTEGER NOT NULL, ts INTEGER NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL, " +
                "alt REAL NOT NULL, hacc REAL NOT NULL, background INTEGER NOT NULL)")
        }
    }
    private val callbacks = LinkedHashSet<BegleiterUiCallbacks>()
    private var tour: BegleiterTour? = null
    private var trackId: Long? = null
    private var cumulative = DoubleArray(0)
    private var cumAscent = DoubleArray(0)
    private var progress = BegleiterProgress(0, 0.0, 0.0)
    private var offRoute = false
    private var now = System.currentTimeMillis()
    private val reached = HashMap<Int, Double>()

    private val total get() = cumulative.lastOrNull() ?: 0.0

    @Synchronized
    override fun start(tour: BegleiterTour, lastLocation: BegleiterLocation?) {
        stop()
        this.tour = tour
        val pts = tour.route
        cumulative = DoubleArray(pts.size)
        cumAscent = DoubleArray(pts.size)
        for (i in 1 until pts.size) {
            cumulative[i] = cumulative[i - 1] + hypot(pts[i].coordinate.east - pts[i - 1].coordinate.east, pts[i].coordinate.north - pts[i - 1].coordinate.north)
            cumAscent[i] = cumAscent[i - 1] + maxOf(0.0, pts[i].elevation - pts[i - 1].elevation)
        }
        progress = BegleiterProgress(0, 0.0, 0.0)
        reached.clear()
        trackId = db.insert("tracks", null, ContentValues().apply {
            put("tour_id", tour.identifier); put("name", tour.title); put("start_ts", lastLocation?.timestamp ?: now)
        })
        lastLocation?.let { addLocation(it) }
    }

    @Synchronized
    override fun stop() {
        trackId?.let { db.execSQL("UPDATE tracks SET stop_ts = ? WHERE id = ?", arrayOf<Any>(now, it)) }
        trackId = null
        tour = null
    }

    @Synchronized override fun setCurrentTime(timestamp: Long) { now = timestamp }
    @Synchronized override fun addUiCallbacks(callbacks: BegleiterUiCallbacks) { this.callbacks.add(callbacks) }
    @Synchronized override fun removeUiCallbacks(callbacks: BegleiterUiCallbacks) { this.callbacks.remove(callbacks) }
    @Synchronized override fun getActiveTourId(): Long? = tour?.identifier
    @Synchronized override fun getProgress(): BegleiterProgress = progress

    @Synchronized
    override fun addLocation(location: BegleiterLocation) {
        now = maxOf(now, location.timestamp)
        val t = tour ?: return
        trackId?.let {
            db.insert("fixes", null, ContentValues().apply {
                put("track_id", it); put("ts", location.timestamp); put("lat", location.coordinate.latitude); put("lon", location.coordinate.longitude)
                put("alt", location.altitude); put("hacc", location.horizontalAccuracy); put("background", if (location.isBackground) 1 else 0)
            })
        }
        if (t.route.size < 2 || total <= 0.0) return
        val p = CoordinateConversionHelperInterface.independentInstance().convert(CoordinateSystemIdentifiers.EPSG2056(),
            Coord(CoordinateSystemIdentifiers.EPSG4326(), location.coordinate.longitude, location.coordinate.latitude, 0.0))
        // Nearest point on the route, not going back more than 200 m behind the last progress.
        var best = Triple(Double.MAX_VALUE, progress.routepointIndex.toInt(), progress.metersIntoTour)
        for (i in 0 until t.route.size - 1) {
            if (cumulative[i + 1] < progress.metersIntoTour - 200.0) continue
            val a = t.route[i].coordinate
            val b = t.route[i + 1].coordinate
            val dx = b.east - a.east
            val dy = b.north - a.north
            val len2 = dx * dx + dy * dy
            val u = if (len2 == 0.0) 0.0 else (((p.x - a.east) * dx + (p.y - a.north) * dy) / len2).coerceIn(0.0, 1.0)
            val d = hypot(a.east + u * dx - p.x, a.north + u * dy - p.y)
            if (d < best.first) best = Triple(d, i, cumulative[i] + u * (cumulative[i + 1] - cumulative[i]))
        }
        offRoute = best.first > OFF_ROUTE_METERS
        if (!offRoute) {
            progress = BegleiterProgress(best.second.toLong(), (best.third / total).coerceIn(0.0, 1.0), best.third)
            t.nonControlPoints.forEachIndexed { i, w ->
                if (!reached.containsKey(i) && (w.metersIntoTour ?: 0.0) <= progress.metersIntoTour + REACHED_METERS) reached[i] = now / 1000.0
            }
        }
        val cockpit = getCockpitInfo()
        val list = getWaypointListInfo()
        callbacks.toList().forEach {
            it.updateTourOverlay(progress)
            it.updateProgress(if (offRoute) null else progress.relativeProgress)
            it.updateEstimate(cockpit, offRoute, progress.relativeProgress >= FINISHED)
            it.updateWaypointList(list)
        }
    }

    private fun indexAt(meters: Double): Int = cumulative.indexOfFirst { it >= meters }.let { if (it < 0) cumulative.lastIndex else it }

    /** Distance, ascent, descent and time between two relative positions on the route; time as a share of the tour's duration by effort. */
    @Synchronized
    override fun getEstimate(fromProgress: Double, toProgress: Double): BegleiterEstimate {
        val t = tour ?: return BegleiterEstimate(0.0, 0.0, 0.0, 0.0)
        if (cumulative.isEmpty()) return BegleiterEstimate(0.0, 0.0, 0.0, 0.0)
        val from = fromProgress.coerceIn(0.0, 1.0) * total
        val to = toProgress.coerceIn(0.0, 1.0) * total
        val i = indexAt(from)
        val j = indexAt(to)
        val ascent = maxOf(0.0, cumAscent[j] - cumAscent[i])
        var descent = 0.0
        for (k in i + 1..j) descent += maxOf(0.0, t.route[k - 1].elevation - t.route[k].elevation)
        val distance = maxOf(0.0, to - from)
        val effort = distance / 1000.0 + ascent / 100.0
        val totalEffort = total / 1000.0 + (cumAscent.lastOrNull() ?: 0.0) / 100.0
        val duration = when {
            t.duration > 0 && totalEffort > 0 -> t.duration * effort / totalEffort
            t.speed > 0 -> effort / t.speed * 3600.0
            else -> 0.0
        }
        return BegleiterEstimate(distance, duration, ascent, descent)
    }

    @Synchronized
    override fun getCockpitInfo(): BegleiterEstimate = getEstimate(progress.relativeProgress, 1.0)

    @Synchronized
    override fun getWaypointListInfo(): BegleiterWaypointListInfo {
        val t = tour ?: return BegleiterWaypointListInfo(ArrayList(), null)
        val infos = ArrayList(t.nonControlPoints.mapIndexed { i, w ->
            val at = (w.metersIntoTour ?: 0.0)
            val left = if (reached.containsKey(i) || total <= 0.0) null else getEstimate(progress.relativeProgress, at / total).duration
            BegleiterWaypointInfo(reached[i], null, left)
        })
        val next = t.nonControlPoints.indexOfFirst { (it.metersIntoTour ?: 0.0) > progress.metersIntoTour }
        val segment = if (next <= 0) null else BegleiterSegmentInfo((next - 1).toLong(),
            progress.metersIntoTour - (t.nonControlPoints[next - 1].metersIntoTour ?: 0.0))
        return BegleiterWaypointListInfo(infos, segment)
    }

    private companion object {
        const val OFF_ROUTE_METERS = 200.0
        const val REACHED_METERS = 30.0
        const val FINISHED = 0.99
    }
}
