package routing

import android.os.Looper
import android.view.View
import app.location2.LocationDetailBottomSheetFragment
import app.map.MapFragment
import app.publictransport.ComposeTaps
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import routing.publictransport.RoutingSelectionBottomSheetFragment
import start.Screens.sheet
import start.Screens.startWithFix

/** R4, R6: the routing sheet from a routing button; the start/destination picker hands its choice back to it. */
@RunWith(RobolectricTestRunner::class)
class RoutingSheetTest {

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
        val (main, _) = startWithFix()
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
        val (main, _) = startWithFix()
        RoutingBottomSheetFragment.newInstance(Lv95Coordinate(2600000.0, 1200000.0), "Observatory", null)
            .show(main.supportFragmentManager)
        assertTrue(ComposeTaps.waitFor { shown(main, "From: Current location To: Observatory") })

        openPicker(main)
        assertTrue(ComposeTaps.waitFor { ComposeTaps.tap(sheetView(main)) { it == "Current position" } })
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(sheetView(main)).contains("Same start and destination") })
        assertTrue(sheet(main) is RoutingSelectionBottomSheetFragment)
    }
}
