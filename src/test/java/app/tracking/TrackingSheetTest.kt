/*
 * Drives one recording end to end through the real screens of MainActivity. It imports a GPX tour
 * so that the home sheet has something to list. It binds a service instance built here to the
 * sheet. It feeds GPS fixes from the shadow LocationManager and moves the shadow clock forward. At
 * the end it reads the saved tour back from TourDatabaseRepository. Each UI step is followed by
 * idle() or waitFor, because the sheets and the service react on the main looper.
 */
package app.tracking

import android.Manifest
import androidx.appcompat.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import app.storage.AppPreferences
import app.storage.ExportFormat
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourType
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.ubique.geo.tracking.TrackingLocationService
import home.HomeBottomSheetFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import tours.AllToursFragment
import tours.TourDetailBottomSheetFragment
import java.time.Duration
import start.Screens.idle
import start.Screens.waitFor
import start.Screens.sheet
import start.Screens.texts
import start.Screens.chooseAddTourOption

/** T5: record a track from the add-tour menu: start, GPS fixes, pause, resume, the app in the background, stop, saved as a tour shown in its detail sheet. */
@RunWith(RobolectricTestRunner::class)
class TrackingSheetTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The i-th fix is 1 km north-east of the one before, a minute later. */
    private fun fix(i: Int) = Location(LocationManager.GPS_PROVIDER).apply {
        // Each step adds 600 m east and 800 m north, and sqrt(600² + 800²) = 1000 m, so fix 3 lies
        // 3 km from fix 0.
        val wgs = CoordinateSystemHelper.lv95ToWgs84(Lv95Coordinate(2600000.0 + 600 * i, 1200000.0 + 800 * i))
        latitude = wgs.latitude; longitude = wgs.longitude; altitude = 600.0; accuracy = 5f; speed = 16.7f
        // The clock moves before the time stamps are read, so wall time and elapsed time both step
        // by 60 s between consecutive fixes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun recordedTrackWithAPauseIsSavedAsATour() {
        // These preferences and permissions are all set before MainActivity is built below, so its
        // first screens already see them.
        AppPreferences.get(app).setOnboardingFinished()
        AppPreferences.getInstance(app).isBatteryOptimizationOpened = true
        // Granted up front, so permission checks pass without a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The GPS provider has to be enabled for simulated fixes to reach the listeners registered
        // on it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val gpx = """<?xml version="1.0"?><gpx version="1.1" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Aare</name><trkseg>
            <trkpt lat="46.95" lon="7.44"/><trkpt lat="46.96" lon="7.45"/></trkseg></trk></gpx>"""
        // runBlocking makes the import finish before the activity starts. The waitFor on the home
        // sheet below depends on this tour.
        runBlocking { TourDatabaseRepository.getInstance(app).importTour(gpx, ExportFormat.GPX) }
        // The system's side of the service: it runs the service the sheet starts and hands out its binder.
        val service = Robolectric.buildService(TrackingLocationService::class.java).create()
        // From now on, any bindService for this component gets this instance's binder. That same
        // instance receives the start command later on.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, TrackingLocationService::class.java), service.get().onBind(Intent())
        )

        // setup() takes the activity through create, start and resume, so its sheets can be found.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The view is looked up again on each call, since the home sheet and its view may not
        // exist yet. Until they do, the lambda returns null.
        val overview = { (sheet(main) as? HomeBottomSheetFragment)?.view?.requireViewById<View>(R.id.home_show_no_tours_overview_button) }
        waitFor("home sheet lists a tour") { overview()?.isVisible == true }
        overview()!!.performClick()
        waitFor("all tours") { sheet(main) is AllToursFragment }
        val all = sheet(main) as AllToursFragment
        // Picks the tracking entry of the add-tour menu shown from the all-tours sheet.
        chooseAddTourOption(main, all, R.id.action_new_tour_tracking)
        waitFor("tracking sheet") { sheet(main) is TrackingBottomSheetFragment }
        val tracking = sheet(main) as TrackingBottomSheetFragment
        // Both footer buttons are searched from the window's root view, not only inside the
        // fragment's own view.
        val control = tracking.requireView().rootView.requireViewById<ImageView>(R.id.tracking_footer_control_button)
        val done = tracking.requireView().rootView.requireViewById<View>(R.id.tracking_footer_done_button)

        // The first click starts recording. The sheet starts the service, which shows up in the
        // shadow's started-service queue.
        control.performClick()
        val started = shadowOf(app).nextStartedService
        assertEquals(TrackingLocationService::class.java.name, started.component!!.className)
        // Robolectric does not run started services itself, so the start intent is handed to the
        // service here, with flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1)
        // trackingService is set once the binding to the service completes, and only then do fixes
        // reach the recording.
        waitFor("recorder connected") { tracking.trackingService != null }

        (0..2).forEach { shadowOf(locationManager).simulateLocation(fix(it)); idle() }
        // While recording, the control is selected, and it shows pause art.
        waitFor("recording") { control.isVisible && control.isSelected }
        // The control's art (its compiled drawable): pause while recording, another while paused.
        val art = { app.resources.openRawResource(shadowOf(control.drawable).createdFromResId).use { it.readBytes().toList() } }
        val pauseArt = art()
        control.performClick() // pause
        // The drawables are compared by the bytes of their source resources, so the check really
        // shows that a different image replaced the pause art.
        waitFor("paused: play art, not pause art") { !control.isSelected && art() != pauseArt }
        // Fix 3 arrives while paused, so the leg from fix 2 to fix 3 must not count.
        shadowOf(locationManager).simulateLocation(fix(3)) // reached while paused
        control.performClick() // resume
        // idle() lets the resume take effect before the next fixes arrive.
        idle()
        (4..5).forEach { shadowOf(locationManager).simulateLocation(fix(it)); idle() }
        // The app goes to the background (screen off) and comes back; the recording goes on.
        controller.pause().stop()
        // Fix 6 arrives while the activity is stopped, and the leg from fix 5 to fix 6 must still
        // count.
        shadowOf(locationManager).simulateLocation(fix(6)); idle()
        controller.start().resume()
        idle()

        // Done asks for confirmation, and its positive button saves the recording.
        done.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("tour detail of the recording") { sheet(main) is TourDetailBottomSheetFragment }
        val tourId = tourDetailId(main)
        // A null from getTour fails the test right here.
        val tour = runBlocking { TourDatabaseRepository.getInstance(app).getTour(tourId) }!!
        // The tour is of type RECORDED_TOUR, which tells it apart from the imported GPX tour.
        assertEquals(TourType.RECORDED_TOUR, tour.type)
        // Six 1 km legs walked; the one during the pause (fix 2 to 3) is left out, the one in the background kept.
        assertEquals(5000.0, tour.distance, 5.0)
        // Its measured top speed (m/s) in km/h: each fix at 16.7 m/s.
        val velocity = sheet(main)!!.requireView().requireViewById<View>(R.id.section_tour_details_velocity)
        // 16.7 m/s × 3.6 = 60.12 km/h, which is shown with one decimal as 60.1.
        waitFor("top speed in km/h") { "60.1 km/h" in texts(velocity) }
    }

    /**
     * Reads the tour id from the detail sheet's own arguments, so the check covers the tour that
     * the sheet actually shows.
     */
    private fun tourDetailId(main: MainActivity): Long =
        (sheet(main) as TourDetailBottomSheetFragment).requireArguments().getLong("ARG_TOUR_ID")
}
