// Stand-in for the native LocationDatabase of libswisstopo_app_shared: favourite places kept in
// SQLite at the path the app passes, with colours, search, GPX/KML/LOC import and GPX/KML export.
package ch.admin.swisstopo.app.shared.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import ch.admin.swisstopo.app.shared.helpers.DateDelegate
import ch.admin.swisstopo.app.shared.helpers.StandinUserColors
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.StandinCoordinates
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import java.util.Locale

class StandinLocationDatabase(
    path: String,
    private val dateDelegate: DateDelegate,
    private val elevation: FallbackElevationProvider,
) : LocationDatabase() {
    private val db: SQLiteDatabase = StandinSql.open(
        path,
        "CREATE TABLE IF NOT EXISTS favorites (id INTEGER PRIMARY KEY AUTOINCREMENT, swisstopo_id INTEGER, title TEXT, subtitle TEXT, " +
            "type TEXT, altitude REAL, east REAL NOT NULL, north REAL NOT NULL, box TEXT NOT NULL DEFAULT '', zoom INTEGER NOT NULL, " +
            "color_index INTEGER, created INTEGER NOT NULL)",
        "CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT)"
    )

    private fun query(sql: String, vararg args: Any?): Cursor = db.rawQuery(sql, args.map { it?.toString() }.toTypedArray())

    private val columns = "id, swisstopo_id, title, subtitle, type, altitude, east, north, box, zoom"

    private fun location(c: Cursor): Location {
        val box = c.getString(8).split(';').filter { it.contains(',') }.map {
            val (e, n) = it.split(',')
            Lv95Coordinate(e.toDouble(), n.toDouble())
        }
        return Location(c.getLong(0), c.longOrNull(1), LocationLabel(c.stringOrNull(2), c.stringOrNull(3), c.stringOrNull(4)),
            c.doubleOrNull(5), Lv95Coordinate(c.getDouble(6), c.getDouble(7)), ArrayList(box), c.getLong(9))
    }

    private fun elevationAt(c: Lv95Coordinate): Double? =
        runCatching { elevation.getElevationAt(Coord(CoordinateSystemIdentifiers.EPSG2056(), c.east, c.north, 0.0)) }.getOrNull()

    @Synchronized
    override fun getAllFavoriteLocations(): ArrayList<Location> = query("SELECT $columns FROM favorites ORDER BY created DESC, id DESC").mapRows(::location)

    @Synchronized
    override fun searchFavoriteLocations(searchText: String): ArrayList<Location> {
        val like = "%" + searchText.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
        return query("SELECT $columns FROM favorites WHERE title LIKE ? ESCAPE '\\' OR subtitle LIKE ? ESCAPE '\\' ORDER BY title COLLATE NOCASE",
            like, like).mapRows(::location)
    }

    @Synchronized
    override fun getFavoriteLocalLocation(id: Long): Location? = query("SELECT $columns FROM favorites WHERE id = ?", id).mapRows(::location).firstOrNull()

    @Synchronized
    override fun getFavoriteSwisstopoLocation(swisstopoId: Long): Location? =
        query("SELECT $columns FROM favorites WHERE swisstopo_id = ?", swisstopoId).mapRows(::location).firstOrNull()

    private fun insert(swisstopoId: Long?, label: LocationLabel, altitude: Double?, c: Lv95Coordinate, box: List<Lv95Coordinate>, zoom: Long): Long {
        val v = ContentValues().apply {
            put("swisstopo_id", swisstopoId); put("title", label.title); put("subtitle", label.subtitle); put("type", label.type)
            put("altitude", altitude ?: elevationAt(c)); put("east", c.east); put("north", c.north)
            put("box", box.joinToString(";") { String.format(Locale.ROOT, "%.3f,%.3f", it.east, it.north) }); put("zoom", zoom)
            put("created", System.currentTimeMillis())
        }
        return db.insertOrThrow("favorites", null, v)
    }

    @Synchronized
    override fun addFavoriteLocationFromCoordinate(coordinate: Wgs84Coordinate, title: String, altitude: Double?): Long =
        insert(null, LocationLabel(title, null, null), altitude, StandinCoordinates.wgs84ToLv95(coordinate), emptyList(), DEFAULT_ZOOM)

    /** A place already kept under its swisstopo id is not added twice; its id is returned. */
    @Synchronized
    override fun addFavoriteLocation(location: Location): Long {
        location.swisstopoId?.let { sid -> getFavoriteSwisstopoLocation(sid)?.let { return it.id } }
        return insert(location.swisstopoId, location.label, location.altitude, location.coordinate, location.box, location.zoomLevel)
    }

    @Synchronized
    override fun updateFavoriteLocationLabel(id: Long, title: String?, subtitle: String?) {
        val v = ContentValues().apply { put("title", title); put("subtitle", subtitle) }
        db.update("favorites", v, "id = ?", arrayOf(id.toString()))
    }

    @Synchronized
    override fun removeFavoriteLocation(id: Long) {
        db.delete("favorites", "id = ?", arrayOf(id.toString()))
    }

    private fun importPoints(points: List<GeoPoint>): Long {
        db.beginTransaction()
        try {
            points.forEachIndexed { i, p ->
                insert(null, LocationLabel(p.name ?: "${i + 1}", null, null), p.ele, StandinCoordinates.wgs84ToLv95(p.wgs), emptyList(), DEFAULT_ZOOM)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return points.size.toLong()
    }

    private val parseTime: (String) -> Long? = { dateDelegate.parseIso8601AsTimestampMillis(it) }

    /** The number of places imported, or -1 when the file cannot be read or holds none. */
    @Synchronized
    override fun importGpx(gpx: String): Long = runCatching { StandinGeoFiles.readGpx(gpx, parseTime).waypoints }.getOrNull()
        ?.takeIf { it.isNotEmpty() }?.let(::importPoints) ?: -1L

    @Synchronized
    override fun importKml(kml: String): Long = runCatching { StandinGeoFiles.readKml(kml, parseTime).waypoints }.getOrNull()
        ?.takeIf { it.isNotEmpty() }?.let(::importPoints) ?: -1L

    @Synchronized
    override fun importWaypoints(fileContents: String): Long =
        if (fileContents.take(2000).contains("<kml", ignoreCase = true)) importKml(fileContents) else importGpx(fileContents)

    /** A Geocaching .loc file: the first waypoint's name and coordinate, kept as a favourite. */
    @Synchronized
    override fun importLoc(loc: String): Location {
        val coord = Regex("<coord[^>]*lat=\"([-0-9.]+)\"[^>]*lon=\"([-0-9.]+)\"").find(loc)
            ?: throw IllegalArgumentException("no coordinate in LOC file")
        val name = Regex("<name[^>]*>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</name>", RegexOption.DOT_MATCHES_ALL).find(loc)?.groupValues?.get(1)?.trim()
        val wgs = Wgs84Coordinate(coord.groupValues[1].toDouble(), coord.groupValues[2].toDouble())
        val id = addFavoriteLocationFromCoordinate(wgs, name?.takeIf { it.isNotEmpty() } ?: "LOC", null)
        return getFavoriteLocalLocation(id)!!
    }

    private fun geo(l: Location) = GeoPoint(StandinCoordinates.lv95ToWgs84(l.coordinate), l.altitude, null, l.label.title ?: l.label.subtitle)

    override fun exportLocations(locations: ArrayList<Location>, fileType: FileType): String = when (fileType) {
        FileType.GPX -> StandinGeoFiles.writeGpx("Favorites", locations.map(::geo), emptyList()) { dateDelegate.formatIso8601(it) }
        FileType.KML -> StandinGeoFiles.writeKml("Favorites", locations.map(::geo), emptyList())
    }

    override fun exportKmlLine(locations: ArrayList<Location>): String =
        StandinGeoFiles.writeKml("Favorites", emptyList(), locations.map { geo(it).copy(name = null) })

    @Synchronized
    override fun setFavoriteColor(id: Long, color: UserColor?) {
        val v = ContentValues().apply { if (color == null) putNull("color_index") else put("color_index", color.index) }
        db.update("favorites", v, "id = ?", arrayOf(id.toString()))
    }

    private fun defaultColor(): UserColor =
        query("SELECT value FROM settings WHERE key = 'default_color'").mapRows { it.stringOrNull(0) }.firstOrNull()?.toIntOrNull()
            ?.let { StandinUserColors.byIndex(it) } ?: StandinUserColors.default

    /** The place's own colour, else the default colour. */
    @Synchronized
    override fun getFavoriteColor(id: Long): UserColor? =
        query("SELECT color_index FROM favorites WHERE id = ?", id).mapRows { it.longOrNull(0) }.firstOrNull()
            ?.let { StandinUserColors.byIndex(it.toInt()) } ?: defaultColor()

    @Synchronized
    override fun setDefaultColor(color: UserColor) {
        db.execSQL("INSERT OR REPLACE INTO settings (key, value) VALUES ('default_color', ?)", arrayOf<Any>(color.index.toString()))
    }

    @Synchronized
    override fun isStandardColor(id: Long): Boolean =
        query("SELECT color_index FROM favorites WHERE id = ?", id).mapRows { it.isNull(0) }.firstOrNull() ?: true

    private companion object {
        const val DEFAULT_ZOOM = 10L
    }
}
