/*
 * Keeps one SQLite index of cache entries in the cache directory and hands out CacheHandle objects
 * that share its connection. The db getter reopens the database when none is open or the index
 * file has been deleted. Reopening creates the directory, table and indexes if they are missing.
 * openHandle registers each handle and releaseHandle removes it, so the handles set tells whether
 * the old connection may be closed on reopen.
 */
package app.cache

import android.database.sqlite.SQLiteDatabase
import app.util.FileUtil
import java.io.File
import java.util.HashSet

/**
 * Class for handling the index database of the cache
 */
internal class CacheDatabase(private val cacheDirectory: File) {
    @Volatile
    private var database: SQLiteDatabase? = null
    private val indexFile = File(cacheDirectory, "cache.db")
    private val handles = HashSet<CacheHandle>()

    private val db: SQLiteDatabase
        get() = database?.takeIf {
            // Check if file has vanished in the meantime
            indexFile.exists()
        } ?: run {
            // Each open handle still holds the old connection, so that connection is closed only
            // when no handle is registered.
            if (handles.isEmpty()) database?.close()
            openDatabase()
        }

    @Synchronized
    internal fun openHandle(): CacheHandle = CacheHandle(this, db).also { handles.add(it) }

    private fun openDatabase(): SQLiteDatabase {
        FileUtil.ensureDirectory(cacheDirectory)
        return SQLiteDatabase.openDatabase(
            indexFile.path, null, SQLiteDatabase.OPEN_READWRITE or
                    SQLiteDatabase.CREATE_IF_NECESSARY or
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS

        ).apply {
            enableWriteAheadLogging()
            // tag is the primary key, so a replace with an existing tag overwrites its row.
            // refresh and lastmod default to -1, the same value CacheHandle writes for missing
            // values.
            execSQL(
                "CREATE TABLE IF NOT EXISTS cacheindex (tag CHARACTER(43) PRIMARY KEY, lastaccess INTEGER NOT NULL, refresh INTEGER DEFAULT -1, expire INTEGER NOT NULL, etag TEXT, lastmod INTEGER DEFAULT -1, size INTEGER NOT NULL)"
            )
            execSQL("CREATE INDEX IF NOT EXISTS refresh_idx ON cacheindex (refresh)")
            execSQL("CREATE INDEX IF NOT EXISTS expire_idx ON cacheindex (expire)")
            // Stored here so later db reads reuse this connection until the index file disappears.
            database = this
        }
    }

    @Synchronized
    internal fun releaseHandle(handle: CacheHandle) {
        handles.remove(handle)
    }
}
