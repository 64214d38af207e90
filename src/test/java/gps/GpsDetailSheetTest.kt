package gps

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import ch.admin.swisstopo.R
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import start.Screens.layout
import start.Screens.startWithFix
import start.Screens.tapOnScreen

/** M5: a tap on the GPS dot opens the GPS position sheet with the fix's LV95 position, its content where its heights count it; its close button closes it. */
@RunWith(RobolectricTestRunner::class)
class GpsDetailSheetTest {

    @Test
    fun tapOnTheGpsDotShowsTheLv95PositionOfTheFix() {
        // A fix at the old Bern observatory, the origin of LV95 (2'600'000, 1'200'000).
        val (main, fix) = startWithFix()

        val mapView = main.requireViewById<SwisstopoMapView>(R.id.mapsdk_map_view)
        val dot = mapView.getMapInterface().camera.screenPosFromCoord(Coord(CoordinateSystemIdentifiers.EPSG4326(), fix.longitude, fix.latitude, 0.0))
        val t = SystemClock.uptimeMillis()
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dot.x, dot.y, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, dot.x, dot.y, 0))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

        val sheet = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)
        assertTrue(sheet.toString(), sheet is GpsDetailSheet)
        val coordinates = sheet!!.requireView().requireViewById<TextView>(R.id.location_detail_gps_coordinates)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (coordinates.text.isNotEmpty()) break
            Thread.sleep(100)
        }
        val (east, north) = coordinates.text.toString().replace("'", "").split(", ").map { it.toDouble() }
        assertEquals(2600000.0, east, 5.0)
        assertEquals(1200000.0, north, 5.0)

        // The content starts right below the drag handle, where the sheet's heights count it from; the close button,
        // tapped where it shows, closes the sheet.
        val view = sheet.requireView()
        layout(main.window.decorView)
        fun top(id: Int) = IntArray(2).also { view.requireViewById<View>(id).getLocationOnScreen(it) }[1]
        assertEquals(top(R.id.bottom_sheet_layout) + (sheet as GpsDetailSheet).getDragIndicatorHeight(), top(R.id.ort_detail_title_group))
        tapOnScreen(main, view.requireViewById(R.id.bottom_sheet_close_button))
        assertFalse(main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) is GpsDetailSheet)
    }
}
