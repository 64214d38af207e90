// Stand-in for the native SearchHistoryDatabase of libswisstopo_app_shared: the latest searches
// kept in SQLite at the path the app passes, newest first, one row per entry id and type (a repeated entry moves to the top).
package ch.admin.swisstopo.app.shared.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate

class StandinSearchHistoryDatabase(path: String) : SearchHistoryDatabase() {
    private val db: SQLiteDatabase = StandinSql.open(
        path,
        "CREATE TABLE IF NOT EXISTS history (entry_id TEXT NOT NULL, entry_type TEXT NOT NULL, title TEXT NOT NULL, subtitle TEXT, " +
            "type TEXT, subtype TEXT, lat REAL NOT NULL, lon REAL NOT NULL, poi_class TEXT, poi_subclass TEXT, api_id TEXT, " +
            "station_id INTEGER, weather_id INTEGER, geometry_json TEXT, display_type TEXT, added INTEGER NOT NULL, " +
            "PRIMARY KEY (entry_id, entry_type))"
    )

    @Synchronized
    override fun addSearchHistoryEntry(entry: SearchHistoryEntry) {
        val v = ContentValues().apply {
            put("entry_id", entry.entryId); put("entry_type", entry.entryType.name); put("title", entry.title); put("subtitle", entry.subtitle)
            put("type", entry.type); put("subtype", entry.subtype); put("lat", entry.coordinates.latitude); put("lon", entry.coordinates.longitude)
            put("poi_class", entry.poiClass); put("poi_subclass", entry.poiSubclass); put("api_id", entry.apiId); put("station_id", entry.stationId)
            put("weather_id", entry.weatherId); put("geometry_json", entry.geometryJson); put("display_type", entry.localizedDisplayType)
            put("added", System.currentTimeMillis())
        }
        db.insertWithOnConflict("history", null, v, SQLiteDatabase.CONFLICT_REPLACE)
        db.execSQL("DELETE FROM history WHERE rowid NOT IN (SELECT rowid FROM history ORDER BY rowid DESC LIMIT ?)", arrayOf<Any>(MAX_ENTRIES))
    }

    @Synchronized
    override fun searchHistoryEntries(): ArrayList<SearchHistoryEntry> =
        db.rawQuery("SELECT entry_id, entry_type, title, subtitle, type, subtype, lat, lon, poi_class, poi_subclass, api_id, station_id, " +
            "weather_id, geometry_json, display_type FROM history ORDER BY rowid DESC", null).mapRows {
            SearchHistoryEntry(it.getString(0), SearchHistoryEntryType.valueOf(it.getString(1)), it.getString(2), it.stringOrNull(3),
                it.stringOrNull(4), it.stringOrNull(5), Wgs84Coordinate(it.getDouble(6), it.getDouble(7)), it.stringOrNull(8),
                it.stringOrNull(9), it.stringOrNull(10), it.longOrNull(11), it.longOrNull(12)?.toInt(), it.stringOrNull(13), it.stringOrNull(14))
        }

    private companion object {
        const val MAX_ENTRIES = 20
    }
}
