package routing.publictransport

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.ViewModelProvider
import app.publictransport.ComposeTaps
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import routing.RoutingBottomSheetFragment

/** R5: the routing sheet's public-transport tab lists connections from the timetable API; earlier/later add more. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ConnectionsTest {

    @Test
    fun connectionsListedAndEarlierAndLaterAddMore() {
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.get(app).setOnboardingFinished()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // A GPS fix in Bern; the route goes to Zürich.
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 46.951081; longitude = 7.438637; accuracy = 8f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        shadowOf(Looper.getMainLooper()).idle()
        val zurich = CoordinateSystemHelper.wgs84ToLv95(Wgs84Coordinate(47.3769, 8.5417))

        val sheet = RoutingBottomSheetFragment.newInstance(Lv95Coordinate(zurich.east, zurich.north), "Zürich", null)
        sheet.show(main.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) is RoutingBottomSheetFragment)

        val connections = ViewModelProvider(sheet)[RoutingPublicTransportViewModel::class.java].getConnectionsFlow()
        assertTrue(ComposeTaps.waitFor { connections.value.isNotEmpty() })
        val first = connections.value
        // Each card shows the departure and arrival time and the duration.
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(sheet.requireView()).count { it.contains(" – ") && it.contains(" min") } == first.size })

        assertTrue(ComposeTaps.waitFor { ComposeTaps.tap(sheet.requireView()) { it == "Earlier connections" } })
        assertTrue(ComposeTaps.waitFor { connections.value.size > first.size })
        val earlier = connections.value
        assertEquals(first, earlier.takeLast(first.size))
        assertTrue(earlier.first().from.time < first.first().from.time)

        assertTrue(ComposeTaps.waitFor { ComposeTaps.tap(sheet.requireView()) { it == "Later connections" } })
        assertTrue(ComposeTaps.waitFor { connections.value.size > earlier.size })
        assertEquals(earlier, connections.value.take(earlier.size))
    }
}
