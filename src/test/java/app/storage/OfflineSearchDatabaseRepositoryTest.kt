/*
 * Follows the offline names search from no file, to a file, and back to no file. The test writes a
 * small SQLite database where a download would leave it and hands its path to updateDataPath. It
 * then expects isDownloaded, the reported size and the search to reflect that file.
 * deleteOfflineSearchData removes the file, and searches return nothing again.
 */
package app.storage

import android.database.sqlite.SQLiteDatabase
import app.offline.OfflineSearchType
import app.offline.getFile
import app.offline.getFileName
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Offline place search (LocationService): a downloaded names file is searched; deleting it ends the results. */
@RunWith(RobolectricTestRunner::class)
class OfflineSearchDatabaseRepositoryTest {

    @Test
    fun downloadedNamesFileIsSearchedUntilDeleted() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val repo = OfflineSearchDatabaseRepository(context)
        assertFalse(repo.isDownloaded(OfflineSearchType.SWISSNAMES))
        // With nothing downloaded, a search gives an empty list rather than failing.
        assertEquals(emptyList<Any>(), repo.search("Thun", "de"))

        // What the download leaves on disk, then the path handed to the repository.
        val file = File(File(context.filesDir, "offline_search"), OfflineSearchType.SWISSNAMES.getFileName())
        file.parentFile!!.mkdirs()
        // use closes the database, so the file is fully written before the repository opens it and
        // before its length is compared.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE names (name TEXT, east REAL, north REAL)")
            db.execSQL("INSERT INTO names VALUES ('Thun', 2614000, 1178000), ('Thusis', 2753000, 1173000), ('Bern', 2600000, 1200000)")
        }
        // getFile(context) must resolve to the same file built above, otherwise the size and
        // search checks would look at a different path.
        repo.updateDataPath(OfflineSearchType.SWISSNAMES, OfflineSearchType.SWISSNAMES.getFile(context)!!.absolutePath)
        assertTrue(repo.isDownloaded(OfflineSearchType.SWISSNAMES))
        // The reported size equals this one file's length, so no other offline data is counted.
        assertEquals(file.length(), repo.getOfflineDataSize())

        val found = repo.search("Thu", "de")
        // "Thu" is a prefix of Thun and Thusis but not of Bern, which gives two hits. They are
        // sorted because the result order is not part of the check.
        assertEquals(listOf("Thun", "Thusis"), found.map { it.label.title.orEmpty() }.sorted())
        val thun = found.first { it.label.title == "Thun" }.coordinate
        // The stored east and north come back within half a metre, so no coordinate conversion
        // shifts them.
        assertEquals(2614000.0, thun.east, 0.5)
        assertEquals(1178000.0, thun.north, 0.5)

        repo.deleteOfflineSearchData(OfflineSearchType.SWISSNAMES)
        assertFalse(file.exists())
        assertEquals(0, repo.search("Thun", "de").size)
    }
}
