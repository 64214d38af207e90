package routing

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import app.location2.LocationDetailBottomSheetFragment
import app.map.MapFragment
import app.publictransport.ComposeTaps
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import routing.publictransport.RoutingSelectionBottomSheetFragment
import start.Screens.sheet

/** R4, R6: the routing sheet from a routing button; the start/destination picker hands its choice back to it. */
@RunWith(RobolectricTestRunner::class)
class RoutingSheetTest {

    /** Starts the app with a GPS fix at the origin of LV95 (Bern, 2'600'000 / 1'200'000). */
    private fun startWithFix(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.get(app).setOnboardingFinished()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 46.951081; longitude = 7.438637; altitude = 600.0; accuracy = 8f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun sheetView(main: MainActivity): View = sheet(main)!!.requireView()

    /** The routing sheet's start/destination row reads [points] (one node: the row is a button). */
    private fun shown(main: MainActivity, points: String) =
        sheet(main) is RoutingBottomSheetFragment && ComposeTaps.texts(sheetView(main)).any { it.startsWith(points) }

    /** Taps the routing sheet's start/destination row, which opens the picker. */
    private fun openPicker(main: MainActivity) {
        assertTrue(ComposeTaps.waitFor { ComposeTaps.tap(sheetView(main)) { it.startsWith("From:") } })
        assertTrue(ComposeTaps.waitFor { sheet(main) is RoutingSelectionBottomSheetFragment })
    }

    @Test
    fun swappedChoiceComesBackToTheRoutingSheetTheRightWayRound() {
        val main = startWithFix()
        val zurich = CoordinateSystemHelper.wgs84ToLv95(Wgs84Coordinate(47.3769, 8.5417))
        val map = main.supportFragmentManager.findFragmentById(R.id.map_container) as MapFragment
        map.onLongpress(MapCoordinate(zurich.east.toFloat(), zurich.north.toFloat()), 50)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet(main) is LocationDetailBottomSheetFragment)
        val title = sheetView(main).requireViewById<android.widget.TextView>(R.id.ort_detail_title)
        assertTrue(title.text.toString(), ComposeTaps.waitFor { title.text.toString() == "Zürich" })

        sheetView(main).requireViewById<View>(R.id.location_routing_button).performClick()
        assertTrue(ComposeTaps.waitFor {
            shown(main, "From: Current location To: Zürich")
        })

        openPicker(main)
        // The picker's swap button: the only clickable node with the role of a button.
        assertTrue(ComposeTaps.tapButton(sheetView(main)))
        assertTrue(ComposeTaps.waitFor {
            shown(main, "From: Zürich To: Current location")
        })
    }

    @Test
    fun pickingTheCurrentPositionAsStartOfARouteToItIsRefused() {
        val main = startWithFix()
        RoutingBottomSheetFragment.newInstance(Lv95Coordinate(2600000.0, 1200000.0), "Observatory", null)
            .show(main.supportFragmentManager)
        assertTrue(ComposeTaps.waitFor { shown(main, "From: Current location To: Observatory") })

        openPicker(main)
        assertTrue(ComposeTaps.waitFor { ComposeTaps.tap(sheetView(main)) { it == "Current position" } })
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(sheetView(main)).contains("Same start and destination") })
        assertTrue(sheet(main) is RoutingSelectionBottomSheetFragment)
    }
}
