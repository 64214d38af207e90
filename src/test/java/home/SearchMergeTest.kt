/*
 * Tests SearchViewModel directly, without an activity. A tour is created in the tour repository,
 * and a one-row names database is written and registered as the SWISSNAMES offline source. The
 * same name is then searched with a network and again after the active network is cleared.
 * results() polls the view model's flows from the test thread.
 */
package home

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import app.offline.OfflineSearchType
import app.storage.OfflineSearchDatabaseRepository
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** S4's rules: tours come first, then places; the downloaded place names are searched only without a network. */
@RunWith(RobolectricTestRunner::class)
class SearchMergeTest {

    /** The results of the search once they have a place of [kind] (the search runs on its own thread). */
    private fun results(vm: SearchViewModel, query: String, kind: Class<*>): List<SearchResult> {
        // Starts the search; its results are published later on the view model's flows.
        vm.onQueryChanged(query, "de", null)
        // Up to 100 polls 100 ms apart; returns early only when loading is over and a result of
        // [kind] is present.
        for (i in 0 until 100) {
            val r = vm.resultFlow.value?.results.orEmpty()
            if (!vm.loadingFlow.value && r.any { kind.isInstance(it) }) return r
            Thread.sleep(100)
        }
        // After about 10 s, whatever is there is returned, so the assertions fail on the actual
        // content.
        return vm.resultFlow.value?.results.orEmpty()
    }

    @Test
    fun toursFirstAndOfflineNamesOnlyWithoutNetwork() {
        val app = RuntimeEnvironment.getApplication()
        // The tour is named "Bern walk", so the query "Bern" should match it as well.
        runBlocking { TourDatabaseRepository.getInstance(app).createTour("Bern walk", Lv95Coordinate(2600000.0, 1199000.0), MapTopic.ALLGEMEIN) }
        val file = File(File(app.filesDir, "offline_search"), OfflineSearchType.SWISSNAMES.getFileName())
        file.parentFile!!.mkdirs()
        // One table row named 'Bern', so the offline source has exactly one match, which is
        // counted below.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE names (name TEXT, east REAL, north REAL)")
            db.execSQL("INSERT INTO names VALUES ('Bern', 2600000, 1200000)")
        }
        runBlocking { OfflineSearchDatabaseRepository.getInstance(app).updateDataPath(OfflineSearchType.SWISSNAMES, file.absolutePath) }
        val vm = SearchViewModel(app)

        val online = results(vm, "Bern", SearchResult.RemoteSearchResult::class.java)
        assertTrue(online.first() is SearchResult.TourSearchResult)
        assertTrue(online.any { it is SearchResult.RemoteSearchResult })
        assertTrue(online.none { it is SearchResult.LocalSearchResult })

        // A null active network makes ConnectivityManager report no connection from here on.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // Differs from the first query only by its trailing space.
        val offline = results(vm, "Bern ", SearchResult.LocalSearchResult::class.java)
        assertTrue(offline.first() is SearchResult.TourSearchResult)
        assertEquals(1, offline.count { it is SearchResult.LocalSearchResult })
        // indexOfFirst gives -1 when nothing matches, so this also needs at least one remote
        // result in the offline list.
        assertTrue(offline.indexOfFirst { it is SearchResult.LocalSearchResult } < offline.indexOfFirst { it is SearchResult.RemoteSearchResult })
    }
}
