// Stand-in for the native GPS Tracker of libswisstopo_app_shared: records fixes in segments (a pause
// starts a new one) into SQLite at the track path the app passes, so an unfinished recording can be
// resumed after a restart, hands the segments to the overlay handler and computes the summary
// (distance, moving and total time, speeds, ascent, descent, elevations) from the fixes.
package ch.admin.swisstopo.app.shared.tracker

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.StandinCoordinates
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import java.io.File

class StandinTracker(
    private val locationDelegate: TrackerLocationDelegate,
    private val path: String,
    @Suppress("unused") private val elevationProvider: FallbackElevationProvider,
) : Tracker() {
    private val segments = ArrayList<ArrayList<TrackerLocation>>()
    private var tracking = false
    private var paused = false
    private var overlay: TrackerOverlayHandler? = null
    private var db: SQLiteDatabase? = null

    private fun open(): SQLiteDatabase = db ?: openStore(path).also { db = it }

    private fun setState(key: String, value: Long) =
        open().execSQL("INSERT OR REPLACE INTO state (key, value) VALUES (?, ?)", arrayOf<Any>(key, value))

    private fun load() {
        segments.clear()
        open().rawQuery("SELECT seg, ts, lat, lon, alt, speed, course, hacc, vacc, dist FROM fixes ORDER BY seg, ts", null).use { c ->
            var seg = -1L
            while (c.moveToNext()) {
                if (c.getLong(0) != seg) { seg = c.getLong(0); segments.add(ArrayList()) }
                segments.last().add(TrackerLocation(c.getLong(1), Wgs84Coordinate(c.getDouble(2), c.getDouble(3)), c.getDouble(4), c.getDouble(5),
                    c.getDouble(6), c.getDouble(7), c.getDouble(8), if (c.isNull(9)) null else c.getDouble(9)))
            }
        }
        paused = state(open(), "paused") == 1L
    }

    private fun drawOverlay(finished: Boolean) {
        overlay?.setSegments(ArrayList(segments.map { s -> TrackerSegment(ArrayList(s.map { it.coordinate })) }), finished)
    }

    @Synchronized
    override fun startTracking(accuracy: TrackerAccuracy, magnetic: Boolean): Boolean {
        open().apply { execSQL("DELETE FROM fixes"); execSQL("DELETE FROM state") }
        segments.clear()
        segments.add(ArrayList())
        tracking = true
        paused = false
        setState("tracking", 1)
        setState("paused", 0)
        locationDelegate.configureForTrackingWithAccuracy(accuracy)
        locationDelegate.didStartDeferredTracking()
        return true
    }

    @Synchronized
    override fun resumeTrackingOnColdStart(accuracy: TrackerAccuracy, magnetic: Boolean): Boolean {
        if (!File(path).exists()) return startTracking(accuracy, magnetic)
        load()
        if (segments.isEmpty()) segments.add(ArrayList())
        tracking = true
        setState("tracking", 1)
        locationDelegate.configureForTrackingWithAccuracy(accuracy)
        locationDelegate.didStartDeferredTracking()
        drawOverlay(false)
        return true
    }

    @Synchronized
    override fun addLocation(locations: TrackerLocation) {
        if (!tracking || paused) return
        val segment = segments.lastOrNull() ?: ArrayList<TrackerLocation>().also { segments.add(it) }
        val previous = segment.lastOrNull()
        if (previous != null && locations.timestamp <= previous.timestamp) return
        val step = previous?.let { StandinCoordinates.distance(StandinCoordinates.wgs84ToLv95(it.coordinate), StandinCoordinates.wgs84ToLv95(locations.coordinate)) }
        val fix = locations.copy(distanceMeters = step)
        segment.add(fix)
        val v = ContentValues().apply {
            put("seg", segments.size - 1); put("ts", fix.timestamp); put("lat", fix.coordinate.latitude); put("lon", fix.coordinate.longitude)
            put("alt", fix.altitude); put("speed", fix.speed); put("course", fix.course); put("hacc", fix.horizontalAccuracy)
            put("vacc", fix.verticalAccuracy); put("dist", fix.distanceMeters)
        }
        open().insert("fixes", null, v)
        drawOverlay(false)
    }

    @Synchronized
    override fun pauseTracking(): Boolean {
        if (!tracking || paused) return false
        paused = true
        setState("paused", 1)
        return true
    }

    @Synchronized
    override fun resumeTracking(): Boolean {
        if (!tracking || !paused) return false
        paused = false
        setState("paused", 0)
        segments.add(ArrayList())
        return true
    }

    @Synchronized
    override fun stopTracking(): ArrayList<ArrayList<TrackerLocation>> {
        tracking = false
        paused = false
        drawOverlay(true)
        open().apply { execSQL("DELETE FROM fixes"); execSQL("DELETE FROM state") }
        locationDelegate.resetConfiguration()
        return ArrayList(segments.filter { it.isNotEmpty() }.map { ArrayList(it) })
    }

    @Synchronized override fun isTracking(): Boolean = tracking && !paused
    @Synchronized override fun isPaused(): Boolean = tracking && paused

    @Synchronized
    override fun getLocationsForSnapping(): ArrayList<TrackerLocation> = ArrayList(segments.flatten())

    /** Snapped positions replace the recorded ones of the same time stamp. */
    @Synchronized
    override fun setSnappedLocations(locations: ArrayList<TrackerLocation>) {
        val byTime = locations.associateBy { it.timestamp }
        segments.forEach { s -> s.replaceAll { fix -> byTime[fix.timestamp]?.let { fix.copy(coordinate = it.coordinate, altitude = it.altitude) } ?: fix } }
        locations.forEach {
            open().execSQL("UPDATE fixes SET lat = ?, lon = ?, alt = ? WHERE ts = ?", arrayOf<Any>(it.coordinate.latitude, it.coordinate.longitude, it.altitude, it.timestamp))
        }
        drawOverlay(!tracking)
    }

    override fun getForegroundSnappingInterval(): Double = 60.0
    override fun getBackgroundSnappingInterval(): Double = 300.0

    @Synchronized
    override fun getMovingSeconds(): Long = movingMillis() / 1000

    private fun movingMillis(): Long = segments.sumOf { s ->
        s.zipWithNext().sumOf { (a, b) ->
            val dt = b.timestamp - a.timestamp
            if (dt > 0 && (b.distanceMeters ?: 0.0) / (dt / 1000.0) >= MOVING_SPEED) dt else 0L
        }
    }

    @Synchronized
    override fun getSummary(): TrackerSummary {
        val all = segments.flatten()
        val now = System.currentTimeMillis()
        val first = all.firstOrNull()
        val last = all.lastOrNull()
        val distance = all.sumOf { it.distanceMeters ?: 0.0 }
        var ascent = 0.0
        var descent = 0.0
        segments.forEach { s -> s.zipWithNext().forEach { (a, b) -> val d = b.altitude - a.altitude; if (d > 0) ascent += d else descent -= d } }
        val moving = movingMillis() / 1000
        return TrackerSummary(
            timestamp = last?.timestamp ?: now,
            startTimestamp = first?.timestamp ?: now,
            movingSeconds = moving,
            totalSeconds = if (first != null && last != null) (last.timestamp - first.timestamp) / 1000 else 0,
            distanceMeters = distance,
            currentSpeed = last?.speed ?: 0.0,
            averageSpeed = if (moving > 0) distance / moving else 0.0,
            maximumSpeed = all.maxOfOrNull { it.speed } ?: 0.0,
            ascentMeters = ascent,
            descentMeters = descent,
            currentElevation = last?.altitude ?: 0.0,
            minElevationMeters = all.minOfOrNull { it.altitude } ?: 0.0,
            maxElevationMeters = all.maxOfOrNull { it.altitude } ?: 0.0,
            numberOfPoints = all.size.toLong(),
            secondsSinceLastUpdate = last?.let { maxOf(0L, (now - it.timestamp) / 1000) } ?: 0,
        )
    }

    @Synchronized override fun resetOverlay() { overlay?.reset() }
    @Synchronized override fun zoomMapToTrack() { overlay?.zoomToTrack() }

    @Synchronized
    override fun setOverlayHandler(handler: TrackerOverlayHandler) {
        overlay = handler
        drawOverlay(!tracking)
    }

    companion object {
        private const val MOVING_SPEED = 0.3

        fun openStore(path: String): SQLiteDatabase {
            File(path).absoluteFile.parentFile?.mkdirs()
            return SQLiteDatabase.openOrCreateDatabase(File(path), null).apply {
                execSQL("CREATE TABLE IF NOT EXISTS fixes (seg INTEGER NOT NULL, ts INTEGER NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL, " +
                    "alt REAL NOT NULL, speed REAL NOT NULL, course REAL NOT NULL, hacc REAL NOT NULL, vacc REAL NOT NULL, dist REAL)")
                execSQL("CREATE TABLE IF NOT EXISTS state (key TEXT PRIMARY KEY, value INTEGER)")
            }
        }

        fun state(db: SQLiteDatabase, key: String): Long? =
            db.rawQuery("SELECT value FROM state WHERE key = ?", arrayOf(key)).use { if (it.moveToFirst()) it.getLong(0) else null }

        /** A recording was running (not stopped) and holds fixes. */
        fun hasIncompleteTrackData(path: String): Boolean {
            if (!File(path).exists()) return false
            val db = openStore(path)
            return try {
                state(db, "tracking") == 1L && db.rawQuery("SELECT COUNT(*) FROM fixes", null).use { it.moveToFirst() && it.getLong(0) > 0 }
            } finally {
                db.close()
            }
        }
    }
}
