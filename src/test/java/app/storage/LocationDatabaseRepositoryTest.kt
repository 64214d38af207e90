/*
 * Runs favourites through add, rename, list, lookup, search, GPX export, removal and GPX import.
 * Favourites are added from WGS84 latitude and longitude but read back as LV95 east and north, and
 * the 2 m tolerances absorb that conversion.
 */
package app.storage

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Favourites: added from a coordinate (GPS sheet), listed, found, exported as GPX and imported back. */
@RunWith(RobolectricTestRunner::class)
class LocationDatabaseRepositoryTest {

    @Test
    fun favouritesAreKeptAndSurviveGpxExportAndImport() = runBlocking {
        val repo = LocationDatabaseRepository.getInstance(RuntimeEnvironment.getApplication())
        // This point lands on 2600000/1200000 in LV95, as the later asserts expect. The returned
        // id is used to rename, look up, search and remove it.
        val id = repo.addFavoriteLocationFromCoordinate(Wgs84Coordinate(46.951081, 7.438637), "Sternwarte", 549.0)
        repo.addFavoriteLocationFromCoordinate(Wgs84Coordinate(46.758, 7.628), "Thun", 560.0)
        repo.updateFavoriteLocation(id, "Alte Sternwarte", "LV95 origin")

        val all = repo.getAllFavoriteLocations()
        assertEquals(2, all.size)
        val origin = repo.getFavoriteLocation(id)!!
        assertEquals("Alte Sternwarte", origin.label.title)
        assertEquals(2600000.0, origin.coordinate.east, 2.0)
        assertEquals(1200000.0, origin.coordinate.north, 2.0)
        // The lowercase partial "sternw" is expected to find only "Alte Sternwarte", so the search
        // must match case-insensitive fragments of the title.
        assertEquals(listOf(id), repo.searchFavorites("sternw").map { it.id })

        val gpx = repo.exportLocations(ArrayList(all), ExportFormat.GPX)
        assertTrue(gpx.contains("Alte Sternwarte"))
        // Removing the favourite before importing means the title filter below can only find the
        // copy that came back from the GPX.
        repo.removeFavoriteLocation(id)
        assertEquals(1, repo.getAllFavoriteLocations().size)

        repo.importLocations(gpx, ExportFormat.GPX)
        val back = repo.getAllFavoriteLocations().filter { it.label.title == "Alte Sternwarte" }
        // Exactly one match means the import added the exported favourite once.
        assertEquals(1, back.size)
        assertEquals(2600000.0, back[0].coordinate.east, 2.0)
        assertEquals(1200000.0, back[0].coordinate.north, 2.0)
    }
}
