/*
 * Checks the measuring flow from a deep link. The intent opens a place's detail sheet, its measure
 * button swaps in the measuring sheet, and a synthetic finger tap on the map sets the second
 * point. The camera is first centred on the target coordinate, so the tap position comes from the
 * camera's own projection. The sheet's private overlay handler is read by reflection to check the
 * distance and label. LV95 display and a fixed screen size keep the expected label text and sheet
 * placement fixed.
 */
package app.measuring

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.location2.LocationDetailBottomSheetFragment
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import ch.admin.swisstopo.app.shared.map.StandinMessenOverlayHandler
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import settings.CoordinateSystem
import start.Screens.waitFor
import java.time.Duration

/** T6: "measure" on a place's detail sheet opens the measuring sheet below the map; a tap on the map puts the second point, giving both labels and the distance ("0.5km") on the map label. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp")
class MeasuringTest {

    @Test
    fun measureFromAPlaceShowsBothPointsAndTheDistance() {
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.get(app).setOnboardingFinished()
        // LV95 makes the labels print grid easting and northing, which the exact strings below
        // depend on.
        AppPreferences.getInstance(app).coordinateSystem = CoordinateSystem.LV95
        // Bound to MainActivity by class, so the activity receives this as its launch intent.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("swisstopo://poi?lat=46.95108&lon=7.43863")).setClass(app, MainActivity::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val sheet = { main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) }
        waitFor("place sheet") { sheet() is LocationDetailBottomSheetFragment }
        val place = sheet() as LocationDetailBottomSheetFragment
        // The button acts once the place is loaded.
        waitFor("measuring sheet") {
            // Clicked on every poll while the place sheet is on top, because the button only acts
            // once the place has loaded. Clicks stop once another sheet takes its place.
            if (sheet() === place) place.view?.requireViewById<View>(R.id.location_measure_button)?.performClick()
            sheet() is MeasuringBottomSheetFragment
        }
        val measuring = sheet() as MeasuringBottomSheetFragment
        val labelA = measuring.requireView().requireViewById<TextView>(R.id.measuring_stat_a)
        val labelB = measuring.requireView().requireViewById<TextView>(R.id.measuring_stat_b)
        // top > 0 waits for the sheet to sit below the map, leaving map area above it for the tap.
        waitFor("map overlay, sheet below the map") { overlay(measuring) != null && measuring.requireView().top > 0 }

        // A finger's tap on the map, above the sheet, 500 m from the place (300 m east, 400 m north): the map's measuring layer puts B there.
        val camera = main.requireViewById<SwisstopoMapView>(R.id.mapsdk_map_view).getMapInterface().camera
        // 300 m east and 400 m north of the place at 2 600 000 / 1 200 000, so the straight
        // distance is sqrt(300² + 400²) = 500 m.
        val b = Coord(CoordinateSystemIdentifiers.EPSG2056(), 2600300.0, 1200400.0, 0.0)
        // Moved without animation, so screenPosFromCoord below reads the final camera.
        camera.moveToCenterPositionZoom(b, 25000.0, false)
        val p = camera.screenPosFromCoord(b)
        val t = SystemClock.uptimeMillis()
        // DOWN then UP 50 ms later at one point makes a tap, not a drag; both events share t as
        // their down time.
        for ((action, time) in listOf(MotionEvent.ACTION_DOWN to t, MotionEvent.ACTION_UP to t + 50))
            // Sent to the decor view, so the touch goes through normal dispatch and reaches the
            // map only if nothing above it takes it.
            main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, time, action, p.x, p.y, 0))
        // 500 ms lets tap detection and the layer's callbacks run before the labels are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitFor("both points labelled") { !labelA.text.isNullOrEmpty() && !labelB.text.isNullOrEmpty() }
        val overlay = overlay(measuring)!!
        // Each label puts easting and northing on separate lines, with spaces as thousands
        // separators.
        assertEquals("2 600 000\n1 200 000", labelA.text.toString())
        assertEquals("2 600 300\n1 200 400", labelB.text.toString())
        // 0.5 m tolerance around the 500 m from the 300-400-500 triangle above.
        assertEquals(500f, overlay.distance!!, 0.5f)
        assertEquals("0.5km", overlay.label)
    }

    /**
     * Reflection reaches the private field; null means the sheet has no overlay yet, which the
     * earlier wait relies on.
     */
    private fun overlay(sheet: MeasuringBottomSheetFragment): StandinMessenOverlayHandler? =
        MeasuringBottomSheetFragment::class.java.getDeclaredField("overlayHandler").apply { isAccessible = true }.get(sheet) as StandinMessenOverlayHandler?
}
