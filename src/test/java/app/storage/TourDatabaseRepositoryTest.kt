/*
 * Saves a recorded track as a tour next to a planned one. It then checks the stored fields, the
 * listing under the stored sorting, and a GPX export and import. Points are built in LV95,
 * converted to WGS84 for TrackerLocation, and read back in LV95, so tolerances of 1 to 2 m cover
 * the conversions.
 */
package app.storage

import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.app.shared.database.TourType
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.tracker.TrackerLocation
import ch.admin.swisstopo.app.shared.tracker.TrackerSummary
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Tours: a recorded track saved as a tour, listed, exported as GPX and imported again. */
@RunWith(RobolectricTestRunner::class)
class TourDatabaseRepositoryTest {

    @Test
    fun recordedTrackIsSavedExportedAndReimported() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val repo = TourDatabaseRepository.getInstance(context)
        // The returned planned tour id is later expected in the full listing.
        val planned = repo.createTour("Gurten", Lv95Coordinate(2600000.0, 1197000.0), MapTopic.ALLGEMEIN)

        // Three fixes 1 km apart in LV95 (north-east), 10 minutes each, climbing 50 m.
        val start = 1_700_000_000_000L
        // Each step adds 600 m east and 800 m north, which is 1000 m. Point 2 is at
        // 2601200/1201600, after 2000 m in total.
        val fixes = (0..2).map { i ->
            val wgs = CoordinateSystemHelper.lv95ToWgs84(Lv95Coordinate(2600000.0 + 600 * i, 1200000.0 + 800 * i))
            // Timestamps are 600 000 ms (10 minutes) apart, and the third argument rises 540, 590,
            // 640, giving the 100 m gain asserted below.
            TrackerLocation(start + i * 600_000L, wgs, 540.0 + 50 * i, 1.67, 37.0, 5.0, 8.0, 1000.0 * i)
        }
        // Its values agree with the fixes: 1 200 000 ms from the first to the last, 2000, 100, 540
        // and 640, with 3 points.
        val summary = TrackerSummary(start + 1_200_000L, start, 1200, 1200, 2000.0, 1.67, 1.67, 1.67, 100.0, 0.0, 640.0, 540.0, 640.0, 3, 0)
        // The fixes go in as a single segment.
        val recorded = repo.importRecordedTour(summary, arrayListOf(ArrayList(fixes)), "Aare walk")

        val saved = repo.getTour(recorded.id)!!
        assertEquals(TourType.RECORDED_TOUR, saved.type)
        assertEquals(2000.0, saved.distance, 5.0)
        assertEquals(100.0, saved.elevationGain, 1.0)
        assertEquals(3, saved.route!!.points.size)
        assertEquals(2601200.0, saved.route!!.points.last().coordinate.east, 2.0)
        assertEquals(1201600.0, saved.route!!.points.last().coordinate.north, 2.0)

        // The listing uses the sorting stored in AppPreferences and must contain both the planned
        // and the recorded tour.
        val listed = repo.getTours(AppPreferences.getInstance(context).getTourSorting()).map { it.id }
        assertTrue(listed.containsAll(listOf(planned, recorded.id)))

        val gpx = repo.serializeTour(recorded.id, ExportFormat.GPX)
        assertTrue(gpx.contains("<gpx"))
        val reimported = repo.importTour(gpx, ExportFormat.GPX)
        // The import creates a new tour rather than overwriting the exported one.
        assertTrue(reimported.id != recorded.id)
        assertEquals(saved.distance, reimported.distance, 2.0)
        // zip stops at the shorter route, so the point count is checked separately below.
        saved.route!!.points.zip(reimported.route!!.points).forEach { (a, b) ->
            assertEquals(a.coordinate.east, b.coordinate.east, 1.0)
            assertEquals(a.coordinate.north, b.coordinate.north, 1.0)
            assertEquals(a.elevation, b.elevation, 1.0)
        }
        assertEquals(3, reimported.route!!.points.size)
    }
}
