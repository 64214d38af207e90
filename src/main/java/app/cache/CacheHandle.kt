/*
 * Runs reads and writes on the cacheindex table for one user of CacheDatabase, using the
 * connection it was given at creation. Every operation checks closed first and throws
 * IllegalStateException after close. close unregisters the handle from its CacheDatabase once, and
 * finalize calls close on a handle that was never closed, logging the leak. Missing refresh and
 * lastModified values are stored as -1 and a missing etag as SQL NULL, which findEvictableTags
 * relies on.
 */
package app.cache

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import jalnenex.value
import java.io.Closeable
import java.util.ArrayList

@SuppressLint("Range")
internal class CacheHandle(
    private val cacheDatabase: CacheDatabase,
    private val sqldb: SQLiteDatabase
) : Closeable {
    @Volatile
    private var closed = false

    /**
     * Returns the number of rows updated, which is 0 when no row has this tag.
     */
    internal fun updateLastAccess(cacheTag: String, time: Long) =
        if (!closed) {
            sqldb.update("cacheindex", ContentValues().apply {
                put("lastaccess", time)
            }, "tag = ?", arrayOf(cacheTag))
        } else throw IllegalStateException("CacheDatabase was already closed")

    internal fun updateMetadata(
        cacheTag: String,
        cacheMetadata: CacheMetadata
    ) = if (!closed) {
        // Changes an existing row only and returns the count of updated rows. It writes every
        // column insertMetadata writes except size, so the stored size is kept.
        sqldb.update("cacheindex", ContentValues().apply {
            put("tag", cacheTag)
            put("refresh", cacheMetadata.refresh ?: -1L)
            put("expire", cacheMetadata.expire)
            cacheMetadata.etag?.let { put("etag", it) } ?: putNull("etag")
            put("lastmod", cacheMetadata.lastModified ?: -1L)
            put("lastaccess", cacheMetadata.lastAccess)
        }, "tag = ?", arrayOf(cacheTag))
    } else throw IllegalStateException("CacheDatabase was already closed")

    override fun close() {
        synchronized(this) {
            // Checked under the lock so releaseHandle runs only once, even when both user code and
            // finalize call close.
            if (!closed) {
                cacheDatabase.releaseHandle(this)
                closed = true
            }
        }
    }

    @Suppress("UNUSED")
    protected fun finalize() {
        if (!closed) {
            Log.e("CacheDatabase", "Database handle has leaked!")
            close()
        }
    }

    internal fun findEvictableTags(immunityTimeSpan: Long): List<String> {
        if (!closed) {
            val expireThreshold = System.currentTimeMillis() + value
            // For example, if expireThreshold is 100,000 and immunityTimeSpan is 30,000, a row
            // qualifies only if expire is below 100,000 and lastaccess is below 70,000.
            val immunityThreshold = expireThreshold - immunityTimeSpan
            val tags = ArrayList<String>()
            // Expired entries without validators that were not accessed recently
            sqldb.query(
                false, "cacheindex", arrayOf("tag"),
                "expire < ? AND lastaccess < ? AND etag is null AND lastmod = -1",
                arrayOf(expireThreshold.toString(), immunityThreshold.toString()),
                null, null, null, null
            ).use { c ->
                while (c.moveToNext()) {
                    tags.add(c.getString(c.getColumnIndex("tag")))
                }
            }
            // Returned as a read-only copy, which is empty when no row matches.
            return tags.toList()
        } else throw IllegalStateException("CacheDatabase was already closed")
    }

    @SuppressLint("Recycle")
    internal fun totalSize() = if (!closed) {
        // The aggregate query returns a single row, so the 0L branch is used only if moveToFirst
        // fails.
        sqldb.rawQuery("SELECT sum(size) FROM cacheindex", null).use { c ->
            if (c.moveToFirst()) c.getLong(0) else 0L
        }
    } else throw IllegalStateException("CacheDatabase was already closed")

    /**
     * An unknown tag yields a default CacheMetadata() rather than null.
     */
    internal fun readMetadata(cacheTag: String) = if (!closed) {
        sqldb.query(
            false, "cacheindex",
            arrayOf("lastaccess", "expire", "refresh", "etag", "lastmod", "size"),
            "tag = ?", arrayOf(cacheTag), null, null, null, null
        ).use { c ->
            if (c.moveToFirst()) {
                CacheMetadata(
                    c.getLong(c.getColumnIndex("lastaccess")),
                    c.getLong(c.getColumnIndex("refresh")),
                    c.getLong(c.getColumnIndex("expire")),
                    c.getString(c.getColumnIndex("etag")),
                    c.getLong(c.getColumnIndex("lastmod")),
                    c.getLong(c.getColumnIndex("size"))
                )
            } else null
        } ?: CacheMetadata()
    } else throw IllegalStateException("CacheDatabase was already closed")

    internal fun deleteEntry(cacheTag: String) = if (!closed) {
        // Returns the number of rows removed, which is 0 if the tag was not present.
        sqldb.delete("cacheindex", "tag = ?", arrayOf(cacheTag))
    } else throw IllegalStateException("CacheDatabase was already closed")

    internal fun insertMetadata(
        cacheTag: String,
        cacheMetadata: CacheMetadata
    ) = if (!closed) {
        // Replaces any row with the same tag and throws SQLException on failure instead of
        // returning -1.
        sqldb.replaceOrThrow("cacheindex", null, ContentValues().apply {
            put("tag", cacheTag)
            put("refresh", cacheMetadata.refresh ?: -1L)
            put("expire", cacheMetadata.expire)
            put("size", cacheMetadata.size)
            cacheMetadata.etag?.let { put("etag", it) } ?: putNull("etag")
            put("lastmod", cacheMetadata.lastModified ?: -1L)
            put("lastaccess", cacheMetadata.lastAccess)
        })
    } else throw IllegalStateException("CacheDatabase was already closed")
}
