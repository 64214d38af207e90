package routing

import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.location2.LocationDetailBottomSheetFragment
import app.map.MapFragment
import api.ViadiResult
import app.publictransport.ComposeTaps
import app.services.ApiServices
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import routing.publictransport.RoutingSelectionBottomSheetFragment
import start.Screens.await
import start.Screens.sheet
import start.Screens.startWithFix
import start.Screens.tapOnScreen
import start.Screens.textView
import start.Screens.waitFor
import tours.TourDetailBottomSheetFragment

/**
 * R4, R6: the routing sheet from a routing button, with the times of its tabs; the on-foot route
 * saved as a tour; the start/destination picker lists live search results and hands its choice back to it.
 */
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
    fun swapBesideTheRouteShowsTheTimeOfTheOtherWay() {
        val (main, fix) = startWithFix()
        val thun = CoordinateSystemHelper.wgs84ToLv95(Wgs84Coordinate(46.7548, 7.6296))
        RoutingBottomSheetFragment.newInstance(Lv95Coordinate(thun.east, thun.north), "Thun", null).show(main.supportFragmentManager)
        assertTrue(ComposeTaps.waitFor { shown(main, "From: Current location To: Thun") && ComposeTaps.texts(sheetView(main)).any { it.endsWith(" min") } })

        // The swap button beside the row: the row then gives the server's transit time from Thun, asked before the tap or now
        // (Thun's trains to Bern leave 34 minutes after Bern's to Thun, so the two ways never take the same time).
        fun back() = (runBlocking { ApiServices(main).connectionsModule.getDurations(46.7548, 7.6296, fix.latitude, fix.longitude) } as ViadiResult.Success).data.publicTransport / 60
        val before = back()
        assertTrue(ComposeTaps.tapButton(sheetView(main)))
        assertTrue(ComposeTaps.waitFor {
            ComposeTaps.texts(sheetView(main)).any { row ->
                row.startsWith("From: Thun To: Current location") && Regex("(\\d+) min$").find(row)?.groupValues?.get(1)?.toLong()
                    ?.let { shown -> minOf(Math.abs(shown - before), Math.abs(shown - back())) <= 1 } == true
            }
        })
    }

    /** The minutes a duration label such as "1 d 2 h 5'" stands for. */
    private fun minutes(label: CharSequence) = Regex("(\\d+)( d| h|')").findAll(label).sumOf {
        it.groupValues[1].toLong() * when (it.groupValues[2]) { " d" -> 1440L; " h" -> 60L; else -> 1L }
    }

    @Test
    fun tabsGiveTheTimesAndTheWalkIsSavedAsATour() {
        val (main, fix) = startWithFix()
        val interlaken = CoordinateSystemHelper.wgs84ToLv95(Wgs84Coordinate(46.6863, 7.8632))
        val map = main.supportFragmentManager.findFragmentById(R.id.map_container) as MapFragment
        map.onLongpress(MapCoordinate(interlaken.east.toFloat(), interlaken.north.toFloat()), 50)
        waitFor("location sheet") { sheet(main) is LocationDetailBottomSheetFragment }
        sheetView(main).requireViewById<View>(R.id.location_routing_button).performClick()
        val routing = await("routing sheet") { sheet(main) as? RoutingBottomSheetFragment }

        // The tabs give the transit and walking times the summary has in seconds.
        val model = ViewModelProvider(routing)[RoutingViewModel::class.java]
        val times = await("durations") { model.durationsFlow.value.getDataOrNull() }
        fun tab(i: Int) = routing.getBinding().routingTabLayout.getTabAt(i)!!
        fun title(i: Int) = tab(i).customView!!.requireViewById<TextView>(R.id.routing_tab_text).text
        waitFor("tab times") { minutes(title(0)) == times.publicTransport / 60 && minutes(title(1)) == times.walking!! / 60 }

        // The on-foot tab's walk has its length in meters: at least the straight line's.
        tapOnScreen(main, tab(1).view)
        val walk = await("walk") { model.tourDetailFlow.value }
        val straight = FloatArray(1).also { Location.distanceBetween(fix.latitude, fix.longitude, 46.6863, 7.8632, it) }[0]
        assertTrue("${walk.distance} m, straight $straight m", walk.distance in straight.toDouble()..2.0 * straight)

        // Saved, the tour has the walk's length and the speed and time the store gives an imported tour of its route.
        waitFor("save button") { routing.bottomButtonLayout.isVisible }
        routing.bottomButtonLayout.getChildAt(0).performClick()
        waitFor("tour detail") { sheet(main) is TourDetailBottomSheetFragment }
        val store = TourDatabaseRepository.getInstance(main).database
        val tour = store.getTour(store.getTours(null).single().id)
        val imported = store.importGpx(store.getGpx(tour.id))
        assertEquals(walk.distance, tour.distance, walk.distance * 0.01)
        assertEquals(imported.speed, tour.speed, 0.0)
        assertEquals(imported.duration, tour.duration, 1.0)
    }

    /** Starts at the current position, opens the routing sheet to the observatory (LV95's origin) and its picker. */
    private fun openPickerOfARouteToTheObservatory(): MainActivity {
        val (main, _) = startWithFix()
        RoutingBottomSheetFragment.newInstance(Lv95Coordinate(2600000.0, 1200000.0), "Observatory", null)
            .show(main.supportFragmentManager)
        assertTrue(ComposeTaps.waitFor { shown(main, "From: Current location To: Observatory") })

        openPicker(main)
        return main
    }

    @Test
    fun pickingTheCurrentPositionAsStartOfARouteToItIsRefused() {
        val main = openPickerOfARouteToTheObservatory()
        assertTrue(ComposeTaps.waitFor { ComposeTaps.tap(sheetView(main)) { it == "Current position" } })
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(sheetView(main)).contains("Same start and destination") })
        assertTrue(sheet(main) is RoutingSelectionBottomSheetFragment)
    }

    @Test
    fun aTypedPlaceIsListedWithoutTheRecentHeadingAndBecomesTheStart() {
        val main = openPickerOfARouteToTheObservatory()
        assertTrue(ComposeTaps.type(sheetView(main), "Luzern"))
        // Live results are rows of their own views; the "recently searched" heading is only above the history.
        assertTrue(ComposeTaps.waitFor { textView(sheetView(main), "Luzern") != null })
        assertTrue(main.getString(R.string.search_recently_searched) !in ComposeTaps.texts(sheetView(main)))
        var clickable: View = textView(sheetView(main), "Luzern")!!
        while (!clickable.hasOnClickListeners()) clickable = clickable.parent as View
        clickable.performClick()
        assertTrue(ComposeTaps.waitFor { shown(main, "From: Luzern") })
    }
}
