package app.publictransport

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import ch.admin.swisstopo.R
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import routing.RoutingViewModel
import start.Screens.await
import start.Screens.waitFor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import start.Screens.boxOnScreen
import start.Screens.layout
import start.Screens.dragOnScreen
import start.Screens.startWithFix
import start.Screens.texts

/** R1: a station's sheet in the main screen loads its departures from the timetable API, with the way there and the data footer. */
// Native graphics measure the texts as drawn; a 320 dp wide phone at xxhdpi (960 x 1920 px) draws them finely.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h640dp-xxhdpi")
class StationDeparturesTest {

    @Test
    fun stationSheetLoadsTheDepartures() {
        // A GPS fix 300 m north of the station.
        val (main, _) = startWithFix()

        // A stop the timetable API doesn't know: at the sheet's first height the error's "Try again" lies above the data footer.
        val unknown = StationDeparturesBottomSheetFragment.newInstance(1L, "Nowhere", Lv95Coordinate(2600000.0, 1199700.0))
        unknown.show(main.supportFragmentManager)
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(unknown.requireView()).contains(main.getString(R.string.try_again)) })
        waitFor("first height") { unknown.bottomSheetBehavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED }
        // Laid out at a phone's size, with the layout pass's notice, so Compose takes the place the sheet has moved it to.
        layout(main.window.decorView)
        main.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        val retry = ComposeTaps.boxOnScreen(unknown.requireView(), main.getString(R.string.try_again))!!
        val footer = boxOnScreen(main, unknown.requireView().requireViewById(R.id.bottom_sheet_sticky_bottom_layout))
        assertTrue("$retry, footer $footer", retry.bottom <= footer.top)
        main.supportFragmentManager.popBackStack()

        val sheet = StationDeparturesBottomSheetFragment.newInstance(8507000L, "Bern", Lv95Coordinate(2600000.0, 1199700.0))
        sheet.show(main.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) is StationDeparturesBottomSheetFragment)

        val departures = ViewModelProvider(sheet)[StationDeparturesViewModel::class.java].departures.departuresResponse
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (departures.value?.getOrNull() != null) break
            Thread.sleep(100)
        }
        assertTrue(departures.value?.getOrNull()!!.departures.isNotEmpty())

        // The routing button gives the shortest time there (seconds, under an hour here) in minutes.
        val routes = ViewModelProvider(main)[RoutingViewModel::class.java].durationsFlow
        val shortest = await("durations") { routes.value.getDataOrNull() }.shortestDuration
        assertTrue(shortest in 60 until 3600)
        assertTrue(ComposeTaps.waitFor { ComposeTaps.texts(sheet.requireView()).contains("${shortest / 60}'") })
        // Both buttons show their whole text on the host's 320 dp wide screen.
        assertTrue(ComposeTaps.clipped(sheet.requireView()).none { it == main.getString(R.string.public_transport_poi_open_in_sbb_app) || it == "${shortest / 60}'" })
        // The footer names the source of the timetable data.
        assertTrue(texts(sheet.requireView()).any { main.getString(R.string.priratec_term) in it })

        // A finger drags the list up twice (the sheet opens, then the list scrolls): the rows pass under the pinned date
        // header, whose band (its text and padding) shows only its black text on its own white, no row's colours.
        val date = ComposeTaps.texts(sheet.requireView()).first { it.matches(Regex("\\w+, [\\d.]+")) }
        repeat(2) { ComposeTaps.boxOnScreen(sheet.requireView(), date)!!.let { dragOnScreen(main, it.center.x, it.bottom + 120, -450f) } }
        val header = ComposeTaps.boxOnScreen(sheet.requireView(), date)!!
        val screen = Bitmap.createBitmap(main.window.decorView.width, main.window.decorView.height, Bitmap.Config.ARGB_8888)
        main.window.decorView.draw(Canvas(screen))
        val pad = (10 * main.resources.displayMetrics.density).toInt()
        val colours = (header.top.toInt() - pad until header.bottom.toInt() + pad).flatMap { y -> (0 until screen.width).map { screen.getPixel(it, y) } }
        assertTrue(colours.none { c -> maxOf(Color.red(c), Color.green(c), Color.blue(c)) - minOf(Color.red(c), Color.green(c), Color.blue(c)) > 40 })
    }
}
