// Stand-in for the native OfflineSearchDatabase of libswisstopo_app_shared: searches the downloaded
// names and addresses SQLite files. Their layout is read from the files: in each table, a text
// column (name/label/title/text, or its _<language> variant) and a coordinate pair (east/north, x/y,
// lon/lat) are looked for; matching rows become places. Missing or unreadable files give no results.
package ch.admin.swisstopo.app.shared.database

import android.database.sqlite.SQLiteDatabase
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.StandinCoordinates
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import java.io.File

class StandinOfflineSearchDatabase(namesPath: String?, addressesPath: String?) : OfflineSearchDatabase() {
    @Volatile private var namesPath: String? = namesPath
    @Volatile private var addressesPath: String? = addressesPath

    override fun updateNamesPath(path: String?) { namesPath = path }
    override fun updateAddressesPath(path: String?) { addressesPath = path }

    override fun searchLocations(text: String, languageKey: String): ArrayList<Location> {
        val term = text.trim()
        val out = ArrayList<Location>()
        if (term.isEmpty()) return out
        listOfNotNull(namesPath, addressesPath).filter { File(it).isFile }.forEach { path ->
            runCatching {
                SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db -> out.addAll(search(db, term, languageKey.lowercase())) }
            }
        }
        return ArrayList(out.take(MAX_RESULTS))
    }

    private fun search(db: SQLiteDatabase, term: String, lang: String): List<Location> {
        val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).mapRows { it.getString(0) }
        val found = ArrayList<Location>()
        for (table in tables) {
            val cols = db.rawQuery("PRAGMA table_info(\"${table.replace("\"", "\"\"")}\")", null).mapRows { it.getString(1) }
            val lower = cols.associateBy { it.lowercase() }
            val textCol = listOf("name", "label", "title", "text").flatMap { listOf("${it}_$lang", it) }.firstNotNullOfOrNull { lower[it] } ?: continue
            val pair = listOf("east" to "north", "e" to "n", "x" to "y", "lon" to "lat", "longitude" to "latitude")
                .firstOrNull { lower.containsKey(it.first) && lower.containsKey(it.second) } ?: continue
            val q = "SELECT \"$textCol\", \"${lower[pair.first]}\", \"${lower[pair.second]}\" FROM \"$table\" WHERE \"$textCol\" LIKE ? LIMIT ?"
            db.rawQuery(q, arrayOf("%$term%", MAX_RESULTS.toString())).mapRows { c ->
                val a = c.getDouble(1)
                val b = c.getDouble(2)
                val lv95 = when {
                    a > 2_000_000 -> Lv95Coordinate(a, b)
                    a > 1000 -> Lv95Coordinate(a + 2_000_000, b + 1_000_000)
                    else -> StandinCoordinates.wgs84ToLv95(Wgs84Coordinate(b, a))
                }
                Location(-1, null, LocationLabel(c.getString(0), null, table), null, lv95, ArrayList(), 10)
            }.let(found::addAll)
        }
        return found.sortedBy { !it.label.title.orEmpty().startsWith(term, ignoreCase = true) }
    }

    private companion object {
        const val MAX_RESULTS = 50
    }
}
