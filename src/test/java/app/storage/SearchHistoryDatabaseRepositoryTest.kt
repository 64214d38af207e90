/*
 * Checks that entries added to the search history come back newest first, each equal to what was
 * added.
 */
package app.storage

import ch.admin.swisstopo.app.shared.database.SearchHistoryEntry
import ch.admin.swisstopo.app.shared.database.SearchHistoryEntryType
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The search screen's history (SearchViewModel adds picked results and lists them for an empty query). */
@RunWith(RobolectricTestRunner::class)
class SearchHistoryDatabaseRepositoryTest {

    /**
     * Only the id, title and position vary. The other fields are fixed, including the nulls, so
     * the final equality check compares a whole entry.
     */
    private fun entry(id: String, title: String, lat: Double, lon: Double) = SearchHistoryEntry(
        id, SearchHistoryEntryType.SEARCH, title, "Ort", "gazetteer", null, Wgs84Coordinate(lat, lon),
        null, null, null, null, null, null, "Ort"
    )

    @Test
    fun pickedResultsComeBackNewestFirst() = runBlocking {
        val repo = SearchHistoryDatabaseRepository.getInstance(RuntimeEnvironment.getApplication())
        val bern = entry("1", "Bern", 46.948, 7.447)
        val thun = entry("2", "Thun", 46.758, 7.628)
        repo.addSearchHistoryEntry(bern)
        repo.addSearchHistoryEntry(thun)

        val history = repo.retrieveSearchHistory()
        // Thun was added second and is listed first.
        assertEquals(listOf("Thun", "Bern"), history.map { it.title })
        // The stored Bern entry equals the original in every field, nulls included.
        assertEquals(bern, history[1])
    }
}
