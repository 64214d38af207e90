// Stand-in for the native BegleiterDatabase of libswisstopo_app_shared: the raw tracks recorded while
// following a tour (start, stop, fixes, a debug note) kept in SQLite at the path the app passes.
package ch.admin.swisstopo.app.shared.begleiter

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.ubique.begleiter.shared.begleiter.BegleiterTrack
import java.io.File

class StandinBegleiterDatabase(path: String) : BegleiterDatabase() {
    private val db: SQLiteDatabase = run {
        File(path).absoluteFile.parentFile?.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(File(path), null).apply {
            execSQL("CREATE TABLE IF NOT EXISTS tracks (id INTEGER PRIMARY KEY AUTOINCREMENT, tour_id INTEGER, name TEXT NOT NULL DEFAULT '', " +
                "start_ts INTEGER NOT NULL, stop_ts INTEGER, debug TEXT)")
            execSQL("CREATE TABLE IF NOT EXISTS locations (track_id INTEGER NOT NULL, ts INTEGER NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL, " +
                "alt REAL NOT NULL, hacc REAL NOT NULL, vacc REAL NOT NULL, speed REAL NOT NULL, course REAL NOT NULL, background INTEGER NOT NULL)")
        }
    }

    private fun insert(location: BegleiterLocation, trackId: Long) {
        db.insert("locations", null, ContentValues().apply {
            put("track_id", trackId); put("ts", location.timestamp); put("lat", location.coordinate.latitude); put("lon", location.coordinate.longitude)
            put("alt", location.altitude); put("hacc", location.horizontalAccuracy); put("vacc", location.verticalAccuracy); put("speed", location.speed)
            put("course", location.course); put("background", if (location.isBackground) 1 else 0)
        })
    }

    /** The fixes go to the given track. */
    @Synchronized
    override fun bulkInsertLocations(tourId: Long, begleiterLocations: ArrayList<BegleiterLocation>) {
        db.beginTransaction()
        try {
            begleiterLocations.forEach { insert(it, tourId) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    @Synchronized
    override fun startTrack(tourId: Long?): Long =
        db.insertOrThrow("tracks", null, ContentValues().apply { put("tour_id", tourId); put("start_ts", System.currentTimeMillis()) })

    @Synchronized
    override fun stopTrack(trackId: Long) {
        db.execSQL("UPDATE tracks SET stop_ts = ? WHERE id = ?", arrayOf<Any>(System.currentTimeMillis(), trackId))
    }

    @Synchronized
    override fun getStartTime(trackId: Long): Long =
        db.rawQuery("SELECT start_ts FROM tracks WHERE id = ?", arrayOf(trackId.toString())).use { if (it.moveToFirst()) it.getLong(0) else 0L }

    @Synchronized
    override fun addLocation(location: BegleiterLocation, trackId: Long) = insert(location, trackId)

    /** The tracks of a tour, or all tracks when no tour is given; newest first. */
    @Synchronized
    override fun getTracks(tourId: Long?): ArrayList<BegleiterTrack> {
        val (where, args) = if (tourId == null) "" to emptyArray<String>() else " WHERE tour_id = ?" to arrayOf(tourId.toString())
        return db.rawQuery("SELECT id, tour_id, name, start_ts, stop_ts, debug FROM tracks$where ORDER BY start_ts DESC, id DESC", args).use { c ->
            val out = ArrayList<BegleiterTrack>()
            while (c.moveToNext()) out.add(BegleiterTrack(c.getLong(0), if (c.isNull(1)) null else c.getLong(1), c.getString(2), c.getLong(3),
                if (c.isNull(4)) null else c.getLong(4), c.getString(5)))
            out
        }
    }

    @Synchronized
    override fun getRawLocations(trackId: Long): ArrayList<BegleiterLocation> =
        db.rawQuery("SELECT ts, lat, lon, alt, hacc, vacc, speed, course, background FROM locations WHERE track_id = ? ORDER BY ts",
            arrayOf(trackId.toString())).use { c ->
            val out = ArrayList<BegleiterLocation>()
            while (c.moveToNext()) out.add(BegleiterLocation(Wgs84Coordinate(c.getDouble(1), c.getDouble(2)), c.getLong(0), c.getDouble(3), c.getDouble(4),
                c.getDouble(5), c.getDouble(6), c.getDouble(7), c.getInt(8) != 0))
            out
        }

    /** Deletes the tracks recorded on the given tour, with their fixes. */
    @Synchronized
    override fun deleteTrack(tourId: Long) {
        db.execSQL("DELETE FROM locations WHERE track_id IN (SELECT id FROM tracks WHERE tour_id = ?)", arrayOf<Any>(tourId))
        db.execSQL("DELETE FROM tracks WHERE tour_id = ?", arrayOf<Any>(tourId))
    }

    @Synchronized
    override fun setDebugRouteDescription(trackId: Long, description: String) {
        db.execSQL("UPDATE tracks SET debug = ? WHERE id = ?", arrayOf<Any>(description, trackId))
    }
}
