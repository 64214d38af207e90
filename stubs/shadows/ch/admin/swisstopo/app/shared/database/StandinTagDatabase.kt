// Stand-in for the native TagDatabase of libswisstopo_app_shared: tags of tours and favourites,
// kept in SQLite at the path the app passes.
package ch.admin.swisstopo.app.shared.database

import android.database.sqlite.SQLiteDatabase

class StandinTagDatabase(path: String) : TagDatabase() {
    private val db: SQLiteDatabase = StandinSql.open(
        path,
        "CREATE TABLE IF NOT EXISTS tags (name TEXT NOT NULL, type TEXT NOT NULL, PRIMARY KEY (name, type))",
        "CREATE TABLE IF NOT EXISTS tag_links (name TEXT NOT NULL, identifier INTEGER NOT NULL, type TEXT NOT NULL, " +
            "PRIMARY KEY (name, identifier, type))"
    )

    @Synchronized
    override fun setTags(tags: ArrayList<String>, identifier: Long, type: TagType) {
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM tag_links WHERE identifier = ? AND type = ?", arrayOf<Any>(identifier, type.name))
            tags.map { it.trim() }.filter { it.isNotEmpty() }.distinct().forEach {
                db.execSQL("INSERT OR IGNORE INTO tags (name, type) VALUES (?, ?)", arrayOf<Any>(it, type.name))
                db.execSQL("INSERT OR IGNORE INTO tag_links (name, identifier, type) VALUES (?, ?, ?)", arrayOf<Any>(it, identifier, type.name))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    @Synchronized
    override fun removeAllTags(identifier: Long, type: TagType) {
        db.execSQL("DELETE FROM tag_links WHERE identifier = ? AND type = ?", arrayOf<Any>(identifier, type.name))
    }

    @Synchronized
    override fun allTagsForIdentifier(identifier: Long, type: TagType): ArrayList<String> =
        db.rawQuery("SELECT name FROM tag_links WHERE identifier = ? AND type = ? ORDER BY name COLLATE NOCASE",
            arrayOf(identifier.toString(), type.name)).mapRows { it.getString(0) }

    /** Tags in use by at least one tour or favourite. */
    @Synchronized
    override fun allTagsOverview(type: TagType): ArrayList<String> =
        db.rawQuery("SELECT DISTINCT name FROM tag_links WHERE type = ? ORDER BY name COLLATE NOCASE",
            arrayOf(type.name)).mapRows { it.getString(0) }

    /** Every tag ever given for this type, also those no longer in use, to pick from while editing. */
    @Synchronized
    override fun allTagsEditMode(type: TagType): ArrayList<String> =
        db.rawQuery("SELECT name FROM tags WHERE type = ? ORDER BY name COLLATE NOCASE",
            arrayOf(type.name)).mapRows { it.getString(0) }

    /** The tours or favourites that carry every one of the given tags. */
    @Synchronized
    override fun allIdentifiersForTags(tags: ArrayList<String>, type: TagType): ArrayList<Long> {
        val wanted = tags.distinct()
        if (wanted.isEmpty()) return ArrayList()
        val marks = wanted.joinToString(",") { "?" }
        val args = arrayOf(type.name) + wanted.toTypedArray() + arrayOf(wanted.size.toString())
        return db.rawQuery(
            "SELECT identifier FROM tag_links WHERE type = ? AND name IN ($marks) GROUP BY identifier " +
                "HAVING COUNT(DISTINCT name) = CAST(? AS INTEGER) ORDER BY identifier", args
        ).mapRows { it.getLong(0) }
    }
}
