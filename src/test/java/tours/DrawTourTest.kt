/*
 * A Robolectric scenario for drawing a new tour on the map. It seeds four two-point tours so that
 * show-all appears, opens the all-tours sheet and starts drawing from the add-tour menu. It then
 * taps the map and compares the resulting waypoints to LV95 coordinates computed from the same
 * screen points. Along the way it checks the results in two places: the activity-scoped
 * ToursViewModel's tourDetail, which is what the sheet shows, and the repository's database, which
 * is what was saved. The steps run in order, and each one depends on the tour state left by the
 * step before it.
 */
package tours

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.storage.AppPreferences
import app.storage.ExportFormat
import app.storage.TourDatabaseRepository
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourSortOrder
import ch.admin.swisstopo.app.shared.database.TourType
import ch.admin.swisstopo.app.shared.database.TourSortType
import ch.admin.swisstopo.app.shared.database.TourSorting
import home.HomeBottomSheetFragment
import io.ralmetra.mapscore.shared.graphics.common.Vec2F
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import start.Screens.await
import start.Screens.idle
import start.Screens.waitFor
import start.Screens.sheet
import start.Screens.chooseAddTourOption
import start.Screens.tapOnScreen
import start.Screens.boxOnScreen
import start.Screens.dragOnScreen

/** T3: draw a tour from the add-tour menu: map taps add waypoints, undo and redo, a new type keeps them, save stores them, export takes the new name. */
// A phone's screen, the size at which the taps' places are read (Screens lays the window out at 1080 × 1920).
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner::class)
class DrawTourTest {

    /**
     * A getter, so the running test's application is resolved on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun tapsDrawWaypointsUndoRedoAndSaveStoresThem() {
        AppPreferences.get(app).setOnboardingFinished()
        // Both onboarding flags are set before the activity is built.
        AppPreferences.get(app).setGarroVanOnboardingFinished()
        val repository = TourDatabaseRepository.getInstance(app)
        runBlocking {
            // Each seeded tour has two points 0.01° of latitude apart. Only their number matters
            // here.
            listOf("Aare", "Birs", "Cher", "Doubs").forEach { name ->
                repository.importTour("""<?xml version="1.0"?><gpx version="1.1" creator="t" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>$name</name>
                    <trkseg><trkpt lat="46.95" lon="7.44"><ele>540</ele></trkpt><trkpt lat="46.96" lon="7.44"><ele>550</ele></trkpt></trkseg></trk></gpx>""", ExportFormat.GPX)
            }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // "Show all" on the home sheet appears from four tours on.
        val showAll = { (sheet(main) as? HomeBottomSheetFragment)?.view?.requireViewById<View>(R.id.home_show_all_tours) }
        waitFor("home sheet offers all tours") { showAll()?.isVisible == true }
        showAll()!!.performClick()
        waitFor("all tours sheet") { sheet(main) is AllToursFragment }
        val all = sheet(main) as AllToursFragment
        chooseAddTourOption(main, all, R.id.action_new_draw)
        waitFor("tour detail of the new tour in drawing mode") {
            (sheet(main) as? TourDetailBottomSheetFragment)?.view?.findViewById<View>(R.id.tour_detail_drawing_buttons)?.isVisible == true
        }
        idle()
        val detail = sheet(main)!!.requireView()
        val undo = detail.requireViewById<Button>(R.id.tour_detail_undo_button)
        val redo = detail.requireViewById<Button>(R.id.tour_detail_redo_button)
        // The ToursViewModel instance scoped to the activity. The test reads its tourDetail to
        // follow the tour being drawn.
        val tours = ViewModelProvider(main)[ToursViewModel::class.java]
        // Undo, Redo and Save show at the sheet's first height, below the instruction.
        listOf(undo, redo, detail.requireViewById(R.id.tour_detail_save_button)).forEach { boxOnScreen(main, it) }

        // Three taps on the map, each a waypoint at the tapped place (LV95).
        val mapView = main.requireViewById<SwisstopoMapView>(R.id.mapsdk_map_view)
        // Screen pixel positions on the map view.
        val taps = listOf(Vec2F(300f, 300f), Vec2F(600f, 300f), Vec2F(600f, 700f))
        // Each screen point is converted through the map camera into EPSG:2056 (LV95), in metres.
        // These are the coordinates the stored waypoints must match.
        val expected = taps.map {
            CoordinateConversionHelperInterface.independentInstance()
                .convert(CoordinateSystemIdentifiers.EPSG2056(), mapView.getMapInterface().camera.coordFromScreenPosition(it))
        }
        taps.forEach { p ->
            val t = SystemClock.uptimeMillis()
            // A down and an up at the same point 50 ms apart make a single tap.
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0))
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0))
            // Advances the main looper 500 ms so that each tap is handled before the next begins.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        }
        waitFor("three waypoints drawn") { tours.tourDetail.value?.waypoints?.size == 3 }
        assertTrue(undo.isEnabled)
        // Nothing has been undone yet, so redo stays disabled.
        assertFalse(redo.isEnabled)

        tapOnScreen(main, undo)
        waitFor("undo removes the last waypoint") { tours.tourDetail.value?.waypoints?.size == 2 && redo.isEnabled }
        tapOnScreen(main, redo)
        waitFor("redo puts it back") { tours.tourDetail.value?.waypoints?.size == 3 && !redo.isEnabled }
        // Three distinct waypoints give a route longer than zero.
        assertTrue(tours.tourDetail.value!!.distance > 0)

        // Saves land in the order of the drawing's steps, even when the store is busy: undo then redo leave three waypoints stored.
        val id = tours.tourDetail.value!!.id
        // The test holds the database object's monitor while undo and redo are clicked, so any
        // store code that synchronizes on it must wait. After release, the sleep gives the queued
        // saves time to run in their order.
        synchronized(repository.database) {
            listOf(undo, redo).forEach { it.performClick(); idle() }
            Thread.sleep(500)
        }
        Thread.sleep(1000)
        // Undo followed by redo must end with three stored waypoints. If the saves applied in the
        // wrong order, the undo's two-waypoint save would win instead.
        assertEquals(3, runBlocking { repository.database.getTour(id) }.waypoints.size)

        // A new type keeps the drawing (the type sheet reads the tour from the store); a finger drags the sheet up to its button.
        dragOnScreen(main, 540f, boxOnScreen(main, undo).top - 60f, -900f)
        tapOnScreen(main, detail.requireViewById(R.id.tour_detail_type_button))
        // Waits until the type sheet shows a non-empty title, that is, until it has read the tour
        // from the store.
        waitFor("type sheet bound") { (sheet(main) as? TourTypeBottomSheetFragment)?.view?.findViewById<TextView>(R.id.tour_detail_title)?.text?.isNotEmpty() == true }
        idle()
        sheet(main)!!.requireView().requireViewById<View>(R.id.tour_type_mountainbike).performClick()
        waitFor("mountain-bike tour stored") { runBlocking { repository.database.getTour(id) }.type == TourType.MOUNTAINBIKE }
        // Changing the type must keep all three waypoints, both in the store and in the view
        // model.
        assertEquals(3, runBlocking { repository.database.getTour(id) }.waypoints.size)
        assertEquals(3, tours.tourDetail.value!!.waypoints.size)
        main.onBackPressedDispatcher.onBackPressed()
        waitFor("tour detail again") { sheet(main) is TourDetailBottomSheetFragment }

        // Renamed and saved, the tour is exported under its new name.
        val again = sheet(main)!!.requireView()
        again.requireViewById<EditText>(R.id.tour_detail_title).setText("Gurten loop")
        tapOnScreen(main, again.requireViewById(R.id.tour_detail_save_button))
        waitFor("renamed tour stored and read again") { runBlocking { repository.database.getTour(id) }.title == "Gurten loop" && tours.tourDetail.value?.title == "Gurten loop" }
        val stored = runBlocking { repository.database.getTour(id) }
        // The tolerance is 1 metre in LV95 east and north, which allows for rounding when a screen
        // position is converted to map coordinates.
        stored.waypoints.zip(expected).forEach { (w, c) ->
            assertEquals(c.x, w.coordinate.east, 1.0)
            assertEquals(c.y, w.coordinate.north, 1.0)
        }
        tapOnScreen(main, again.requireViewById(R.id.tour_detail_export_button))
        val export = await("export asked") { shadowOf(main).nextStartedActivityForResult }
        // EXTRA_TITLE carries the suggested file name: the new title plus ".gpx".
        assertEquals("Gurten loop.gpx", export.intent.getStringExtra(Intent.EXTRA_TITLE))
        // Counts the four seeded tours plus the drawn one.
        assertEquals(5, runBlocking { repository.getTours(TourSorting(TourSortOrder.ASCENDING, TourSortType.ALPHABETIC)) }.size)
    }
}
