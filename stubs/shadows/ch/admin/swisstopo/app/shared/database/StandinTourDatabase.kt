// Stand-in for the native TourDatabase of libswisstopo_app_shared: tours with their waypoints, route
// points, colours, speeds and offline tilesets kept in SQLite at the path the app passes; GPX/KML/XOL
// import and export; statistics recomputed whenever a tour's geometry, type or speed changes.
package ch.admin.swisstopo.app.shared.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.app.shared.helpers.DateDelegate
import ch.admin.swisstopo.app.shared.helpers.LocalizationDelegate
import ch.admin.swisstopo.app.shared.helpers.StandinUserColors
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.StandinCoordinates
import ch.admin.swisstopo.app.shared.tracker.TrackerLocation
import ch.admin.swisstopo.app.shared.tracker.TrackerSummary
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import kotlin.math.hypot

internal object StandinTourSpeeds {
    /** km/h: slowest, fastest and the usual speed of each tour type. */
    fun settings(type: TourType): TourSpeedSettings = when (type) {
        TourType.HIKE -> TourSpeedSettings(2.0, 8.0, 4.0)
        TourType.WINTER_HIKE -> TourSpeedSettings(2.0, 6.0, 3.5)
        TourType.SNOWSHOE -> TourSpeedSettings(1.5, 5.0, 3.0)
        TourType.SKI_TOURING -> TourSpeedSettings(1.5, 6.0, 3.0)
        TourType.BICYCLE -> TourSpeedSettings(10.0, 35.0, 18.0)
        TourType.MOUNTAINBIKE -> TourSpeedSettings(6.0, 25.0, 12.0)
        TourType.RECORDED_TOUR -> TourSpeedSettings(2.0, 8.0, 4.0)
    }

    fun standardOrder(type: TourSortType): TourSortOrder = when (type) {
        TourSortType.ALPHABETIC, TourSortType.DURATION, TourSortType.DISTANCE -> TourSortOrder.ASCENDING
        TourSortType.LAST_MODIFIED, TourSortType.LAST_CREATED -> TourSortOrder.DESCENDING
    }

    fun containsTour(content: String, type: FileType): Boolean {
        val text = content.lowercase()
        return when (type) {
            FileType.GPX -> text.contains("<gpx") && (text.contains("<trkpt") || text.contains("<rtept"))
            FileType.KML -> text.contains("<kml") && (text.contains("<linestring") || text.contains("<gx:coord"))
        }
    }
}

class StandinTourDatabase(
    path: String,
    private val dateDelegate: DateDelegate,
    private val localization: LocalizationDelegate,
    private val elevation: FallbackElevationProvider,
    private val newTourName: String,
    migrationCallbacks: TourMigrationCallbacks,
) : TourDatabase() {
    private val db: SQLiteDatabase

    init {
        migrationCallbacks.didStartMigration()
        db = StandinSql.open(
            path,
            "CREATE TABLE IF NOT EXISTS tours (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, type TEXT NOT NULL, " +
                "speed REAL NOT NULL, distance REAL NOT NULL DEFAULT 0, duration REAL NOT NULL DEFAULT 0, start_time INTEGER, " +
                "notes TEXT NOT NULL DEFAULT '', tileset INTEGER, tracked_max REAL, tracked_avg REAL, source_url TEXT, " +
                "gain REAL NOT NULL DEFAULT 0, loss REAL NOT NULL DEFAULT 0, color_index INTEGER, last_meters REAL, " +
                "last_meters_update INTEGER, created INTEGER NOT NULL, modified INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS waypoints (id INTEGER PRIMARY KEY AUTOINCREMENT, tour_id INTEGER NOT NULL, idx INTEGER NOT NULL, " +
                "title TEXT, east REAL NOT NULL, north REAL NOT NULL, elevation REAL, rest_time REAL, routepoint_id INTEGER, " +
                "control INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS routepoints (id INTEGER PRIMARY KEY AUTOINCREMENT, tour_id INTEGER NOT NULL, idx INTEGER NOT NULL, " +
                "east REAL NOT NULL, north REAL NOT NULL, elevation REAL NOT NULL, timestamp INTEGER)",
            "CREATE TABLE IF NOT EXISTS profile (tour_id INTEGER NOT NULL, meters REAL NOT NULL, elevation REAL NOT NULL)",
            "CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT)"
        )
        migrationCallbacks.didUpdateProgress(1, 1)
        migrationCallbacks.didFinishMigration()
    }

    // --- small SQL helpers -------------------------------------------------------------------

    private fun query(sql: String, vararg args: Any?): Cursor = db.rawQuery(sql, args.map { it?.toString() }.toTypedArray())

    private fun exec(sql: String, vararg args: Any?) = db.execSQL(sql, args)

    private fun setting(key: String): String? = query("SELECT value FROM settings WHERE key = ?", key).mapRows { it.stringOrNull(0) }.firstOrNull()

    private fun setSetting(key: String, value: Any?) = exec("INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)", key, value?.toString())

    /** The clock's time, but always later than any stamp given before (the test clock may stand still). */
    private fun stamp(): Long = maxOf(System.currentTimeMillis(),
        (query("SELECT MAX(MAX(created), MAX(modified)) FROM tours").mapRows { it.longOrNull(0) }.firstOrNull() ?: 0L) + 1)

    private fun touch(tourId: Long) {
        exec("UPDATE tours SET modified = ? WHERE id = ?", stamp(), tourId)
    }

    private fun <T> tx(block: () -> T): T {
        db.beginTransaction()
        try {
            val r = block()
            db.setTransactionSuccessful()
            return r
        } finally {
            db.endTransaction()
        }
    }

    private fun elevationAt(c: Lv95Coordinate): Double? =
        runCatching { elevation.getElevationAt(Coord(CoordinateSystemIdentifiers.EPSG2056(), c.east, c.north, 0.0)) }.getOrNull()

    private fun tourExists(id: Long) = query("SELECT 1 FROM tours WHERE id = ?", id).use { it.moveToFirst() }

    private fun requireTour(id: Long) = require(tourExists(id)) { "no tour with id $id" }

    // --- reading ----------------------------------------------------------------------------

    private fun readRoutepoints(tourId: Long): ArrayList<Routepoint> =
        query("SELECT id, east, north, elevation, timestamp FROM routepoints WHERE tour_id = ? ORDER BY idx", tourId).mapRows {
            Routepoint(it.getLong(0), Lv95Coordinate(it.getDouble(1), it.getDouble(2)), it.getDouble(3), it.longOrNull(4))
        }

    private class RawWaypoint(val id: Long, val title: String?, val coord: Lv95Coordinate, val elevation: Double?, val restTime: Double?,
                              val routepointId: Long?, val control: Boolean)

    private fun readRawWaypoints(tourId: Long): List<RawWaypoint> =
        query("SELECT id, title, east, north, elevation, rest_time, routepoint_id, control FROM waypoints WHERE tour_id = ? ORDER BY idx", tourId).mapRows {
            RawWaypoint(it.getLong(0), it.stringOrNull(1), Lv95Coordinate(it.getDouble(2), it.getDouble(3)), it.doubleOrNull(4),
                it.doubleOrNull(5), it.longOrNull(6), it.getInt(7) != 0)
        }

    private class Geometry(val waypoints: ArrayList<Waypoint>, val route: ArrayList<Routepoint>, val distance: Double, val ascent: Double,
                           val descent: Double, val duration: Double, val profile: HashMap<Float, Float>)

    /** Stages, distances and durations of a tour from its route (or, without one, the straight legs between waypoints). */
    private fun geometry(tourId: Long, type: TourType, speed: Double): Geometry {
        val raw = readRawWaypoints(tourId)
        val route = readRoutepoints(tourId)
        val path = if (route.isNotEmpty()) route.map { it.coordinate to it.elevation } else raw.map { it.coord to it.elevation }
        val stats = PathStats(path)
        val timed = type == TourType.RECORDED_TOUR && route.size > 1 && route.first().timestamp != null && route.last().timestamp != null
        fun durationBetween(i: Int, j: Int): Double =
            if (timed) ((route[j].timestamp ?: 0L) - (route[i].timestamp ?: 0L)) / 1000.0
            else PathStats.duration(stats.cumulative[j] - stats.cumulative[i], stats.cumAscent[j] - stats.cumAscent[i], speed)
        // Each waypoint's place on the path: its route point, or the nearest path point after the previous waypoint.
        var from = 0
        val indexes = raw.map { w ->
            val byId = w.routepointId?.let { id -> route.indexOfFirst { it.id == id } }?.takeIf { it >= 0 }
            val idx = byId ?: if (path.isEmpty()) 0 else (from until path.size).minByOrNull {
                hypot(path[it].first.east - w.coord.east, path[it].first.north - w.coord.north)
            } ?: from
            from = idx
            idx
        }
        var rest = 0.0
        val waypoints = ArrayList<Waypoint>()
        raw.forEachIndexed { n, w ->
            val i = indexes[n]
            val stage = if (n == 0 || path.isEmpty()) null else {
                val p = indexes[n - 1]
                Stage(stats.cumulative[i] - stats.cumulative[p], durationBetween(p, i), stats.cumAscent[i] - stats.cumAscent[p],
                    stats.cumDescent[i] - stats.cumDescent[p])
            }
            if (n < raw.size - 1) rest += w.restTime ?: 0.0
            waypoints.add(Waypoint(w.id, w.title, w.coord, w.elevation, w.restTime, w.routepointId,
                if (path.isEmpty()) null else stats.cumulative[i], stage, w.control))
        }
        val duration = if (path.size < 2) 0.0 else durationBetween(0, path.size - 1) + rest
        val profile = HashMap<Float, Float>()
        val step = maxOf(1, path.size / 200)
        path.indices.filter { it % step == 0 || it == path.size - 1 }.forEach { i ->
            path[i].second?.let { profile[stats.cumulative[i].toFloat()] = it.toFloat() }
        }
        return Geometry(waypoints, route, stats.distance, stats.ascent, stats.descent, duration, profile)
    }

    /** Recomputes and stores distance, duration, ascent, descent and profile after a change of the tour. */
    private fun refresh(tourId: Long) {
        val (type, speed) = query("SELECT type, speed FROM tours WHERE id = ?", tourId).mapRows { TourType.valueOf(it.getString(0)) to it.getDouble(1) }
            .firstOrNull() ?: return
        val g = geometry(tourId, type, speed)
        val values = ContentValues().apply {
            put("distance", g.distance); put("duration", g.duration); put("gain", g.ascent); put("loss", g.descent)
        }
        db.update("tours", values, "id = ?", arrayOf(tourId.toString()))
        writeProfile(tourId, g.profile)
        touch(tourId)
    }

    private fun writeProfile(tourId: Long, values: Map<Float, Float>) {
        exec("DELETE FROM profile WHERE tour_id = ?", tourId)
        values.forEach { (m, e) -> exec("INSERT INTO profile (tour_id, meters, elevation) VALUES (?, ?, ?)", tourId, m, e) }
    }

    private fun readProfile(tourId: Long): HashMap<Float, Float> =
        HashMap(query("SELECT meters, elevation FROM profile WHERE tour_id = ?", tourId).mapRows { it.getFloat(0) to it.getFloat(1) }.toMap())

    private val tourColumns = "id, title, type, speed, distance, duration, start_time, notes, tileset, tracked_max, tracked_avg, source_url, gain, loss"

    private fun detail(c: Cursor): TourDetail {
        val id = c.getLong(0)
        val type = TourType.valueOf(c.getString(2))
        val g = geometry(id, type, c.getDouble(3))
        return TourDetail(id, c.getString(1), c.getDouble(4), c.getDouble(5), c.getDouble(3), type, c.longOrNull(6), readProfile(id),
            g.waypoints, if (g.route.isEmpty()) null else Route(g.route), c.longOrNull(8), c.getString(7), c.doubleOrNull(9),
            c.doubleOrNull(10), c.stringOrNull(11), c.getDouble(12), c.getDouble(13))
    }

    private fun overview(c: Cursor): TourOverview {
        val id = c.getLong(0)
        return TourOverview(id, c.getString(1), c.getDouble(4), c.getDouble(5), TourType.valueOf(c.getString(2)), readProfile(id),
            c.longOrNull(8), c.getDouble(12), c.getDouble(13))
    }

    /** What the native side hands back for "none": null, which the repository's callers test for. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> none(): T = null as T

    private fun findTour(id: Long): TourDetail? =
        query("SELECT $tourColumns FROM tours WHERE id = ?", id).use { if (it.moveToFirst()) detail(it) else null }

    /** A tour that does not exist (any more) comes back as null. */
    @Synchronized
    override fun getTour(id: Long): TourDetail = findTour(id) ?: none()

    @Synchronized
    override fun getTours(sortBy: TourSorting?): ArrayList<TourOverview> {
        val sorting = sortBy ?: TourSorting(TourSortOrder.DESCENDING, TourSortType.LAST_MODIFIED)
        val column = when (sorting.type) {
            TourSortType.DURATION -> "duration"
            TourSortType.DISTANCE -> "distance"
            TourSortType.ALPHABETIC -> "title COLLATE NOCASE"
            TourSortType.LAST_MODIFIED -> "modified"
            TourSortType.LAST_CREATED -> "created"
        }
        val dir = if (sorting.order == TourSortOrder.ASCENDING) "ASC" else "DESC"
        return query("SELECT $tourColumns FROM tours ORDER BY $column $dir, id $dir").mapRows { overview(it) }
    }

    @Synchronized
    override fun searchTours(searchText: String): ArrayList<TourOverview> {
        val like = "%" + searchText.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
        return query("SELECT $tourColumns FROM tours WHERE title LIKE ? ESCAPE '\\' OR notes LIKE ? ESCAPE '\\' ORDER BY modified DESC", like, like)
            .mapRows { overview(it) }
    }

    // --- tours ------------------------------------------------------------------------------

    private fun insertTour(title: String, type: TourType, speed: Double? = null): Long {
        val now = stamp()
        val values = ContentValues().apply {
            put("title", title); put("type", type.name); put("speed", speed ?: lastTourSpeed(type)); put("created", now); put("modified", now)
        }
        return db.insertOrThrow("tours", null, values)
    }

    @Synchronized
    override fun createTour(currentTopic: MapTopic): TourDetail {
        val type = when (currentTopic) {
            MapTopic.VELO -> TourType.BICYCLE
            MapTopic.SCHNEESPORT -> TourType.WINTER_HIKE
            else -> TourType.HIKE
        }
        return getTour(insertTour(newTourName, type))
    }

    @Synchronized
    override fun deleteTour(id: Long) = tx {
        exec("DELETE FROM waypoints WHERE tour_id = ?", id)
        exec("DELETE FROM routepoints WHERE tour_id = ?", id)
        exec("DELETE FROM profile WHERE tour_id = ?", id)
        exec("DELETE FROM tours WHERE id = ?", id)
    }

    private fun setColumn(tourId: Long, column: String, value: Any?, recompute: Boolean = false) {
        requireTour(tourId)
        val values = ContentValues()
        when (value) {
            null -> values.putNull(column)
            is Long -> values.put(column, value)
            is Double -> values.put(column, value)
            else -> values.put(column, value.toString())
        }
        db.update("tours", values, "id = ?", arrayOf(tourId.toString()))
        if (recompute) refresh(tourId) else touch(tourId)
    }

    @Synchronized override fun setNotes(tourId: Long, notes: String) = setColumn(tourId, "notes", notes)
    @Synchronized override fun setTitle(tourId: Long, title: String) = setColumn(tourId, "title", title)
    @Synchronized override fun setDistance(tourId: Long, distance: Double) = setColumn(tourId, "distance", distance)
    @Synchronized override fun setDuration(tourId: Long, duration: Double) = setColumn(tourId, "duration", duration)
    @Synchronized override fun setStartTime(tourId: Long, startTime: Long) = setColumn(tourId, "start_time", startTime)

    @Synchronized
    override fun setTourType(tourId: Long, type: TourType) {
        setColumn(tourId, "type", type.name)
        setColumn(tourId, "speed", lastTourSpeed(type), recompute = true)
    }

    @Synchronized
    override fun setSpeed(tourId: Long, speed: Double) {
        requireTour(tourId)
        val type = findTour(tourId)!!.type
        setSetting("last_speed_" + type.name, speed)
        setColumn(tourId, "speed", speed, recompute = true)
    }

    @Synchronized
    override fun setTrackedSpeed(tourId: Long, max: Double?, average: Double?) {
        setColumn(tourId, "tracked_max", max)
        setColumn(tourId, "tracked_avg", average)
    }

    @Synchronized
    override fun lastTourSpeed(type: TourType): Double =
        setting("last_speed_" + type.name)?.toDoubleOrNull() ?: StandinTourSpeeds.settings(type).initial

    @Synchronized
    override fun resetLastTourSpeed() = exec("DELETE FROM settings WHERE key LIKE 'last_speed_%'")

    @Synchronized
    override fun getTourCountsByType(): HashMap<TourType, Long> =
        HashMap(query("SELECT type, COUNT(*) FROM tours GROUP BY type").mapRows { TourType.valueOf(it.getString(0)) to it.getLong(1) }.toMap())

    @Synchronized
    override fun setElevationProfileValues(tourId: Long, values: HashMap<Float, Float>) {
        requireTour(tourId)
        writeProfile(tourId, values)
    }

    @Synchronized override fun setLastMetersIntoTour(meters: Double?, tourId: Long) = setColumn(tourId, "last_meters", meters)
    @Synchronized override fun setLastMetersIntoTourUpdate(timestamp: Long?, tourId: Long) = setColumn(tourId, "last_meters_update", timestamp)

    @Synchronized
    override fun getLastMetersIntoTour(tourId: Long): Double? =
        query("SELECT last_meters FROM tours WHERE id = ?", tourId).mapRows { it.doubleOrNull(0) }.firstOrNull()

    @Synchronized
    override fun getLastMetersIntoTourUpdate(tourId: Long): Long? =
        query("SELECT last_meters_update FROM tours WHERE id = ?", tourId).mapRows { it.longOrNull(0) }.firstOrNull()

    @Synchronized
    override fun getLastModifiedTourId(): Long? =
        query("SELECT id FROM tours ORDER BY modified DESC, id DESC LIMIT 1").mapRows { it.getLong(0) }.firstOrNull()

    // --- colours ----------------------------------------------------------------------------

    @Synchronized
    override fun getDefaultColor(): UserColor = StandinUserColors.byIndex(setting("default_color")?.toIntOrNull()) ?: StandinUserColors.default

    @Synchronized
    override fun setDefaultColor(color: UserColor) = setSetting("default_color", color.index)

    @Synchronized
    override fun getTourColor(id: Long): UserColor =
        query("SELECT color_index FROM tours WHERE id = ?", id).mapRows { it.longOrNull(0) }.firstOrNull()
            ?.let { StandinUserColors.byIndex(it.toInt()) } ?: getDefaultColor()

    @Synchronized
    override fun setTourColor(id: Long, color: UserColor?) = setColumn(id, "color_index", color?.index?.toLong())

    @Synchronized
    override fun isStandardColor(id: Long): Boolean =
        query("SELECT color_index FROM tours WHERE id = ?", id).mapRows { it.isNull(0) }.firstOrNull() ?: true

    // --- offline tilesets -------------------------------------------------------------------

    @Synchronized override fun linkTourWithTileset(tourId: Long, tilesetId: Long) = setColumn(tourId, "tileset", tilesetId)

    @Synchronized
    override fun getTourForTilesetId(tilesetId: Long): TourDetail {
        val tour: TourDetail? = query("SELECT $tourColumns FROM tours WHERE tileset = ?", tilesetId).use { if (it.moveToFirst()) detail(it) else null }
        return tour ?: none()
    }

    /** The tour's offline tileset, or -1 when it has none. */
    @Synchronized
    override fun getOfflineTilesetId(tourId: Long): Long =
        query("SELECT tileset FROM tours WHERE id = ?", tourId).mapRows { it.longOrNull(0) }.firstOrNull() ?: -1L

    @Synchronized override fun cleanTileset(tilesetId: Long) = exec("UPDATE tours SET tileset = NULL WHERE tileset = ?", tilesetId)
    @Synchronized override fun cleanAllTilesets() = exec("UPDATE tours SET tileset = NULL")

    // --- waypoints and route ----------------------------------------------------------------

    private fun shiftFrom(table: String, tourId: Long, index: Long) =
        exec("UPDATE $table SET idx = idx + 1 WHERE tour_id = ? AND idx >= ?", tourId, index)

    private fun count(table: String, tourId: Long) = query("SELECT COUNT(*) FROM $table WHERE tour_id = ?", tourId).mapRows { it.getLong(0) }.first()

    private fun insertWaypointRow(tourId: Long, idx: Long, title: String?, c: Lv95Coordinate, elevation: Double?, restTime: Double?,
                                  routepointId: Long?, control: Boolean, id: Long? = null): Long {
        val v = ContentValues().apply {
            id?.let { put("id", it) }
            put("tour_id", tourId); put("idx", idx); put("title", title); put("east", c.east); put("north", c.north)
            put("elevation", elevation ?: elevationAt(c)); put("rest_time", restTime); put("routepoint_id", routepointId)
            put("control", if (control) 1 else 0)
        }
        return db.insertOrThrow("waypoints", null, v)
    }

    @Synchronized
    override fun insertWaypoint(tourId: Long, coordinate: Lv95Coordinate, title: String?, index: Long): Waypoint {
        requireTour(tourId)
        val id = tx {
            val idx = index.coerceIn(0L, count("waypoints", tourId))
            shiftFrom("waypoints", tourId, idx)
            insertWaypointRow(tourId, idx, title, coordinate, null, null, null, false)
        }
        refresh(tourId)
        return getTour(tourId).waypoints.first { it.id == id }
    }

    @Synchronized
    override fun addWaypoint(tourId: Long, coordinate: Lv95Coordinate, title: String?) {
        insertWaypoint(tourId, coordinate, title, count("waypoints", tourId))
    }

    @Synchronized
    override fun removeWaypoint(tourId: Long, waypointId: Long) {
        exec("DELETE FROM waypoints WHERE tour_id = ? AND id = ?", tourId, waypointId)
        renumber("waypoints", tourId)
        refresh(tourId)
    }

    private fun renumber(table: String, tourId: Long) {
        query("SELECT id FROM $table WHERE tour_id = ? ORDER BY idx", tourId).mapRows { it.getLong(0) }
            .forEachIndexed { i, id -> exec("UPDATE $table SET idx = ? WHERE id = ?", i, id) }
    }

    @Synchronized
    override fun updateWaypoint(tourId: Long, waypoint: Waypoint) {
        val v = ContentValues().apply {
            put("title", waypoint.title); put("east", waypoint.coordinate.east); put("north", waypoint.coordinate.north)
            put("elevation", waypoint.elevation ?: elevationAt(waypoint.coordinate)); put("rest_time", waypoint.restTime)
            put("routepoint_id", waypoint.routepointId); put("control", if (waypoint.isControlPoint) 1 else 0)
        }
        db.update("waypoints", v, "tour_id = ? AND id = ?", arrayOf(tourId.toString(), waypoint.id.toString()))
        refresh(tourId)
    }

    private fun insertRoutepointRow(tourId: Long, idx: Long, p: Routepoint, id: Long? = null): Long {
        val v = ContentValues().apply {
            id?.let { put("id", it) }
            put("tour_id", tourId); put("idx", idx); put("east", p.coordinate.east); put("north", p.coordinate.north)
            put("elevation", p.elevation); put("timestamp", p.timestamp)
        }
        return db.insertOrThrow("routepoints", null, v)
    }

    @Synchronized
    override fun insertRoutepoint(tourId: Long, point: Routepoint, index: Long): Routepoint {
        requireTour(tourId)
        val id = tx {
            val idx = index.coerceIn(0L, count("routepoints", tourId))
            shiftFrom("routepoints", tourId, idx)
            insertRoutepointRow(tourId, idx, point)
        }
        refresh(tourId)
        return point.copy(id = id)
    }

    @Synchronized
    override fun appendRoutepoints(tourId: Long, points: ArrayList<Routepoint>) {
        requireTour(tourId)
        tx {
            var idx = count("routepoints", tourId)
            points.forEach { insertRoutepointRow(tourId, idx++, it) }
        }
        refresh(tourId)
    }

    /** A route of straight legs between the waypoints, a point every 50 m at most, each waypoint tied to its route point. */
    @Synchronized
    override fun createRoute(tourId: Long) {
        requireTour(tourId)
        tx {
            exec("DELETE FROM routepoints WHERE tour_id = ?", tourId)
            var idx = 0L
            val raw = readRawWaypoints(tourId)
            val heights = raw.map { it.elevation ?: elevationAt(it.coord) ?: 0.0 }
            raw.forEachIndexed { n, w ->
                if (n > 0) {
                    val a = raw[n - 1].coord
                    val steps = (StandinCoordinates.distance(a, w.coord) / 50.0).toInt()
                    for (s in 1 until steps) {
                        val t = s.toDouble() / steps
                        val c = Lv95Coordinate(a.east + (w.coord.east - a.east) * t, a.north + (w.coord.north - a.north) * t)
                        // Without terrain data the height goes evenly from one waypoint to the next.
                        val h = elevationAt(c) ?: (heights[n - 1] + (heights[n] - heights[n - 1]) * t)
                        insertRoutepointRow(tourId, idx++, Routepoint(0, c, h, null))
                    }
                }
                val rp = insertRoutepointRow(tourId, idx++, Routepoint(0, w.coord, heights[n], null))
                exec("UPDATE waypoints SET routepoint_id = ? WHERE id = ?", rp, w.id)
            }
        }
        refresh(tourId)
    }

    @Synchronized
    override fun saveTour(tour: TourDetail): Boolean {
        if (!tourExists(tour.id)) return false
        tx {
            val v = ContentValues().apply {
                put("title", tour.title); put("type", tour.type.name); put("speed", tour.speed); put("distance", tour.distance)
                put("duration", tour.duration); put("start_time", tour.startTime); put("notes", tour.notes); put("tileset", tour.offlineTilesetId)
                put("tracked_max", tour.trackedMaxSpeed); put("tracked_avg", tour.trackedAverageSpeed); put("source_url", tour.sourceUrl)
                put("gain", tour.elevationGain); put("loss", tour.elevationLoss); put("modified", stamp())
            }
            db.update("tours", v, "id = ?", arrayOf(tour.id.toString()))
            exec("DELETE FROM waypoints WHERE tour_id = ?", tour.id)
            exec("DELETE FROM routepoints WHERE tour_id = ?", tour.id)
            fun free(table: String, id: Long) = id > 0 && query("SELECT 1 FROM $table WHERE id = ?", id).use { !it.moveToFirst() }
            val routeIds = HashMap<Long, Long>()
            tour.route?.points?.forEachIndexed { i, p ->
                val newId = insertRoutepointRow(tour.id, i.toLong(), p, p.id.takeIf { free("routepoints", it) })
                // Points without an id of their own (0 or less) cannot be referred to; a waypoint then finds its nearest route point.
                if (p.id > 0) routeIds.putIfAbsent(p.id, newId)
            }
            tour.waypoints.forEachIndexed { i, w ->
                insertWaypointRow(tour.id, i.toLong(), w.title, w.coordinate, w.elevation, w.restTime, w.routepointId?.let { routeIds[it] },
                    w.isControlPoint, w.id.takeIf { free("waypoints", it) })
            }
            writeProfile(tour.id, tour.elevationProfileValues)
        }
        return true
    }

    // --- import and export ------------------------------------------------------------------

    private fun points(tourId: Long): Pair<List<GeoPoint>, List<GeoPoint>> {
        val t = findTour(tourId) ?: throw IllegalArgumentException("no tour with id $tourId")
        val way = t.waypoints.map { GeoPoint(StandinCoordinates.lv95ToWgs84(it.coordinate), it.elevation, null, it.title) }
        val track = t.route?.points?.map { GeoPoint(StandinCoordinates.lv95ToWgs84(it.coordinate), it.elevation, it.timestamp, null) }
            ?: if (t.waypoints.size > 1) way.map { it.copy(name = null) } else emptyList()
        return way to track
    }

    @Synchronized
    override fun getGpx(tourId: Long): String {
        val (way, track) = points(tourId)
        return StandinGeoFiles.writeGpx(getTour(tourId).title, way, track) { dateDelegate.formatIso8601(it) }
    }

    @Synchronized
    override fun getKml(tourId: Long): String {
        val (way, track) = points(tourId)
        return StandinGeoFiles.writeKml(getTour(tourId).title, way, track)
    }

    /** A new tour from a read file: its track as route, its waypoints (or the track's ends) as waypoints. */
    private fun importFile(file: GeoFile, fileName: String?, sourceUrl: String?, type: TourType = TourType.HIKE): TourDetail {
        val route = file.track
        require(route.isNotEmpty() || file.waypoints.isNotEmpty()) { "the file holds no tour" }
        val title = file.name?.takeIf { it.isNotBlank() } ?: fileName?.substringBeforeLast('.')?.takeIf { it.isNotBlank() }
            ?: localization.importedTourDefaultTitle()
        val id = tx {
            val id = insertTour(title, type)
            sourceUrl?.let { exec("UPDATE tours SET source_url = ? WHERE id = ?", it, id) }
            val rpIds = route.mapIndexed { i, p ->
                val c = StandinCoordinates.wgs84ToLv95(p.wgs)
                insertRoutepointRow(id, i.toLong(), Routepoint(0, c, p.ele ?: elevationAt(c) ?: 0.0, p.time))
            }
            val way = file.waypoints.ifEmpty {
                listOf(route.first().copy(name = localization.startpointDefaultTitle()), route.last().copy(name = localization.endpointDefaultTitle()))
            }
            way.forEachIndexed { i, p ->
                val c = StandinCoordinates.wgs84ToLv95(p.wgs)
                val rp = when {
                    file.waypoints.isEmpty() -> if (i == 0) rpIds.first() else rpIds.last()
                    else -> null
                }
                insertWaypointRow(id, i.toLong(), p.name, c, p.ele, null, rp, false)
            }
            route.firstOrNull()?.time?.let { exec("UPDATE tours SET start_time = ? WHERE id = ?", it, id) }
            id
        }
        refresh(id)
        return getTour(id)
    }

    private val parseTime: (String) -> Long? = { dateDelegate.parseIso8601AsTimestampMillis(it) }

    @Synchronized override fun importNamedKml(kml: String, fileName: String) = importFile(StandinGeoFiles.readKml(kml, parseTime), fileName, null)
    @Synchronized override fun importKml(kml: String) = importFile(StandinGeoFiles.readKml(kml, parseTime), null, null)
    @Synchronized override fun importNamedGpx(gpx: String, fileName: String) = importFile(StandinGeoFiles.readGpx(gpx, parseTime), fileName, null)
    @Synchronized override fun importGpx(gpx: String) = importFile(StandinGeoFiles.readGpx(gpx, parseTime), null, null)
    @Synchronized override fun importNamedXol(xol: String, fileName: String) = importFile(StandinGeoFiles.readXol(xol), fileName, null)
    @Synchronized override fun importXol(xol: String) = importFile(StandinGeoFiles.readXol(xol), null, null)

    /** Reads the contents as GPX, KML or XOL by what they hold. */
    @Synchronized
    override fun importTour(contents: String, fileName: String, sourceUrl: String): TourDetail {
        val head = contents.take(2000).lowercase()
        val file = when {
            head.contains("<gpx") -> StandinGeoFiles.readGpx(contents, parseTime)
            head.contains("<kml") -> StandinGeoFiles.readKml(contents, parseTime)
            else -> StandinGeoFiles.readXol(contents)
        }
        return importFile(file, fileName, sourceUrl.takeIf { it.isNotBlank() })
    }

    /** A recorded tour: every segment's fixes as route, start and end as waypoints, the recording's own figures. */
    @Synchronized
    override fun importRecordedTour(summary: TrackerSummary, segments: ArrayList<ArrayList<TrackerLocation>>, title: String): TourDetail {
        val fixes = segments.flatten()
        val track = fixes.map { GeoPoint(it.coordinate, it.altitude, it.timestamp, null) }
        val tour = importFile(GeoFile(title.takeIf { it.isNotBlank() }, emptyList(), track), null, null, TourType.RECORDED_TOUR)
        tx {
            val v = ContentValues().apply {
                put("start_time", summary.startTimestamp); put("distance", summary.distanceMeters); put("duration", summary.totalSeconds.toDouble())
                put("gain", summary.ascentMeters); put("loss", summary.descentMeters)
                put("tracked_max", summary.maximumSpeed); put("tracked_avg", summary.averageSpeed)
            }
            db.update("tours", v, "id = ?", arrayOf(tour.id.toString()))
        }
        return getTour(tour.id)
    }
}
