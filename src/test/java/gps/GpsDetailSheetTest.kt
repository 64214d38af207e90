package gps

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import app.storage.AppPreferences
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** M5: a tap on the GPS dot opens the GPS position sheet with the fix's LV95 position. */
@RunWith(RobolectricTestRunner::class)
class GpsDetailSheetTest {

    @Test
    fun tapOnTheGpsDotShowsTheLv95PositionOfTheFix() {
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.get(app).setOnboardingFinished()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // A fix at the old Bern observatory, the origin of LV95 (2'600'000, 1'200'000).
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 46.951081; longitude = 7.438637; altitude = 600.0; accuracy = 8f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        shadowOf(Looper.getMainLooper()).idle()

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
    }
}
