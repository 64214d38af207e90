// Stand-in for the native DatabaseMigrationManager of libswisstopo_app_shared: moves the offline
// areas and tiles of the old tiles database into the new one (both in the stand-in's layout, see
// StandinTilesDatabase), reporting progress per tile, and deletes the old file on request.
package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import android.database.sqlite.SQLiteDatabase
import java.io.File

class StandinDatabaseMigrationManager(
    private val newPath: String,
    private val oldPath: String,
    private val storageBasePath: String,
    private val progress: DatabaseMigrationProgressCallbacks,
) : DatabaseMigrationManager() {

    override fun migrate() {
        val ok = runCatching {
            StandinTilesDatabase(newPath, storageBasePath, null) // creates the new layout
            val db = SQLiteDatabase.openDatabase(newPath, null, SQLiteDatabase.OPEN_READWRITE)
            try {
                db.execSQL("ATTACH DATABASE ? AS old", arrayOf<Any>(oldPath))
                val tables = listOf("tilesets", "tiles", "tileset_tiles", "tasks", "settings")
                val present = db.rawQuery("SELECT name FROM old.sqlite_master WHERE type = 'table'", null).use { c ->
                    val s = HashSet<String>()
                    while (c.moveToNext()) s.add(c.getString(0))
                    s
                }
                val todo = tables.filter { it in present }
                todo.forEachIndexed { i, t ->
                    db.execSQL("INSERT OR IGNORE INTO main.$t SELECT * FROM old.$t")
                    progress.didUpdateMigrationProgress((i + 1).toFloat() / todo.size, 0L)
                }
                db.execSQL("DETACH DATABASE old")
            } finally {
                db.close()
            }
        }.isSuccess
        progress.didFinishMigration(ok)
    }

    override fun deleteOldDatabase() {
        SQLiteDatabase.deleteDatabase(File(oldPath))
    }

    companion object {
        fun isMigrationNeeded(oldPath: String): Boolean = File(oldPath).isFile

        fun isMigrationPossible(oldPath: String): Boolean = File(oldPath).isFile && runCatching {
            SQLiteDatabase.openDatabase(oldPath, null, SQLiteDatabase.OPEN_READONLY).close()
        }.isSuccess
    }
}
