/*
 * Drives TrackerDelegate as the tracking service would: start with a callback, feed Location
 * fixes, pause and resume, then stop and find the saved tour. While recording, the track sits in a
 * temporary database, which must hold incomplete data during recording and none after stop. The
 * tour id arrives through tourIdEvents, so the test observes it before stop and then polls the
 * main looper until it is set.
 */
package app.tracking

import android.location.Location
import android.os.Looper
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.app.shared.database.TourType
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.tracker.Tracker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tracker.TrackerCallback

/** Track recording as the tracking service drives it: start, GPS fixes, pause/resume, stop into a saved tour. */
@RunWith(RobolectricTestRunner::class)
class TrackerDelegateTest {

    private val t0 = 1_700_000_000_000L

    /** The i-th fix walks 1 km a step north-east from the LV95 origin, a minute apart. */
    private fun fix(i: Int) = Location("gps").apply {
        // Step i adds 600 m east and 800 m north, 1000 m per step, so fix 5 is at 2603000 east.
        val wgs = CoordinateSystemHelper.lv95ToWgs84(Lv95Coordinate(2600000.0 + 600 * i, 1200000.0 + 800 * i))
        latitude = wgs.latitude; longitude = wgs.longitude; altitude = 600.0
        // Fixes are 60 000 ms apart. A speed of 16.7 m/s covers about 1000 m in that minute.
        time = t0 + i * 60_000L; speed = 16.7f; bearing = 37f; accuracy = 5f; verticalAccuracyMeters = 8f
    }

    @Test
    fun recordingWithAPauseBecomesARecordedTour() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val recorder = TrackerDelegate(context)
        val tempDb = TempDatabaseLocator.tempDatabasePath(context)
        var started = false
        // onStarted must be called before start returns, because started is checked on the next
        // line.
        recorder.start(object : TrackerCallback { override fun onStarted() { started = true } }, false)
        assertTrue(started)

        (0..2).forEach { recorder.addLocation(fix(it)) }
        // Already after the first fixes, the track is held as incomplete data in the temporary
        // database.
        assertTrue(Tracker.hasIncompleteTrackData(tempDb))
        recorder.pause()
        recorder.addLocation(fix(3)) // walked while paused: not recorded
        recorder.resume()
        (4..5).forEach { recorder.addLocation(fix(it)) }
        // Runs pending main-looper work so the summary LiveData holds its latest value.
        shadowOf(Looper.getMainLooper()).idle()
        // Fixes 0, 1, 2, 4 and 5 are kept, which makes 5 points.
        assertEquals(5L, recorder.summaryLiveData.value!!.numberOfPoints)
        // The 3000 m is 0 to 2 (2000 m) plus 4 to 5 (1000 m). The 2000 m jump from fix 2 to fix 4
        // across the pause is not counted.
        assertEquals(3000.0, recorder.summaryLiveData.value!!.distanceMeters, 5.0)

        var tourId: Long? = null
        // The observer is attached before stop, so the id event is not missed.
        recorder.tourIdEvents.observeForever { tourId = it }
        recorder.stop("")
        assertFalse(Tracker.hasIncompleteTrackData(tempDb))
        // Waits up to about 100 times 50 ms for the tour id, running the main looper on each try.
        repeat(100) { if (tourId == null) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }

        val tour = TourDatabaseRepository.getInstance(context).getTour(tourId!!)!!
        assertEquals(TourType.RECORDED_TOUR, tour.type)
        assertEquals(3000.0, tour.distance, 5.0)
        assertEquals(5, tour.route!!.points.size)
        // The last point is fix 5, at 2603000 east.
        assertEquals(2603000.0, tour.route!!.points.last().coordinate.east, 2.0)
    }
}
