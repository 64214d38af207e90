package routing.publictransport

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.publictransport.ComposeTaps
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import io.ralmetra.mapscore.shared.map.layers.line.LineLayerInterface
import routing.RoutingBottomSheetFragment
import routing.RoutingViewModel
import start.Screens.await
import start.Screens.dragOnScreen
import start.Screens.sheet
import start.Screens.startWithFix
import start.Screens.tapOnScreen

/**
 * R5: the routing sheet's public-transport tab lists connections from the timetable API with the
 * transit time; earlier/later add more; the map draws them; a connection opens its detail.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ConnectionsTest {

    @Test
    fun connectionsListedAndEarlierAndLaterAddMore() {
        // A GPS fix at the bus stop by the Bärenpark in Bern (buses every 10 minutes feed the same train); the route goes to Zürich.
        val (main, _) = startWithFix(46.9481, 7.4599)
        val zurich = CoordinateSystemHelper.wgs84ToLv95(Wgs84Coordinate(47.3769, 8.5417))

        val sheet = RoutingBottomSheetFragment.newInstance(Lv95Coordinate(zurich.east, zurich.north), "Zürich", null)
        sheet.show(main.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) is RoutingBottomSheetFragment)

        val connections = ViewModelProvider(sheet)[RoutingPublicTransportViewModel::class.java].getConnectionsFlow()
        assertTrue(ComposeTaps.waitFor { connections.value.isNotEmpty() })
        val first = connections.value
        // The row of start and destination gives the transit time (seconds) in minutes.
        val durations = ViewModelProvider(sheet)[RoutingViewModel::class.java].durationsFlow
        val transit = await("durations") { durations.value.getDataOrNull() }.publicTransport
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(sheet.requireView()).any { it.endsWith("Zürich ${transit / 60} min") } })
        // Each card shows the departure and arrival time and the duration.
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(sheet.requireView()).count { it.contains(" – ") && it.contains(" min") } == first.size })

        // On the phone's screen the half-open sheet shows the list opened past "Earlier connections": a finger drags the
        // list down and taps the row where it is drawn.
        val screen = main.window.decorView
        fun tapText(text: String) {
            val box = await(text) { ComposeTaps.boxOnScreen(sheet.requireView(), text) }
            assertTrue("$text at $box", box.top >= 0 && box.bottom <= screen.height)
            tapOnScreen(main, box.center.x, box.center.y)
        }
        dragOnScreen(main, screen.width / 2f, screen.height - 400f, 300f)
        tapText("Earlier connections")
        assertTrue(ComposeTaps.waitFor { connections.value.size > first.size })
        val earlier = connections.value
        assertEquals(first, earlier.takeLast(first.size))
        assertTrue(earlier.first().from.time < first.first().from.time)
        // The earlier page is in departure order too.
        assertEquals(earlier.sortedBy { it.from.time }, earlier)

        // The list ends below the screen: a finger drags it up (the sheet opens, the list scrolls to its end) and taps
        // "Later connections" where it is drawn.
        repeat(3) { dragOnScreen(main, screen.width / 2f, screen.height - 200f, -600f) }
        tapText("Later connections")
        assertTrue(ComposeTaps.waitFor { connections.value.size > earlier.size })
        assertEquals(earlier, connections.value.take(earlier.size))

        // While the list is shown the map draws every listed connection (two lines each) and the selected one.
        fun lines(layer: String) = (SharedPublicTransportRoutingLayers::class.java.getDeclaredField(layer)
            .apply { isAccessible = true }.get(SharedPublicTransportRoutingLayers) as LineLayerInterface).lines
        assertTrue(ComposeTaps.waitFor { lines("alternativeLineLayer").size == 2 * connections.value.size && lines("routeLineLayer").isNotEmpty() })

        // A connection (a tap selects it, the next opens it) shows its detail, headed by the route's destination.
        val detail = await("connection detail") {
            (sheet(main) as? RoutingPublicTransportDetailFragment).also { shown ->
                if (shown == null) ComposeTaps.tap(sheet.requireView()) { it.contains(" – ") && it.contains(" min") }
            }
        }
        assertTrue(ComposeTaps.waitFor { "Zürich" in ComposeTaps.texts(detail.requireView()) })
        assertTrue(ComposeTaps.texts(detail.requireView()).none { "%" in it })
    }
}
