package app.measuring

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.location2.LocationDetailBottomSheetFragment
import app.storage.AppPreferences
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.map.StandinMessenOverlayHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import settings.CoordinateSystem
import start.Screens.waitFor

/** T6: "measure" on a place's detail sheet opens the measuring sheet; the second point gives both labels and the distance ("0.5km") on the map label. */
@RunWith(RobolectricTestRunner::class)
class MeasuringTest {

    @Test
    fun measureFromAPlaceShowsBothPointsAndTheDistance() {
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.get(app).setOnboardingFinished()
        AppPreferences.getInstance(app).coordinateSystem = CoordinateSystem.LV95
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("swisstopo://poi?lat=46.95108&lon=7.43863")).setClass(app, MainActivity::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val sheet = { main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container) }
        waitFor("place sheet") { sheet() is LocationDetailBottomSheetFragment }
        val place = sheet() as LocationDetailBottomSheetFragment
        // The button acts once the place is loaded.
        waitFor("measuring sheet") {
            if (sheet() === place) place.view?.requireViewById<View>(R.id.location_measure_button)?.performClick()
            sheet() is MeasuringBottomSheetFragment
        }
        val measuring = sheet() as MeasuringBottomSheetFragment
        val labelA = measuring.requireView().requireViewById<TextView>(R.id.measuring_stat_a)
        val labelB = measuring.requireView().requireViewById<TextView>(R.id.measuring_stat_b)
        waitFor("map overlay") { overlay(measuring) != null }

        // The map's measuring layer reports the second point a tap puts 500 m away.
        val overlay = overlay(measuring)!!
        val a = Lv95Coordinate(2600000.0, 1199700.0)
        overlay.setLocations(a, Lv95Coordinate(a.east + 300.0, a.north + 400.0))
        waitFor("both points labelled") { !labelA.text.isNullOrEmpty() && !labelB.text.isNullOrEmpty() }
        assertEquals("2 600 000\n1 199 700", labelA.text.toString())
        assertEquals("2 600 300\n1 200 100", labelB.text.toString())
        assertEquals(500f, overlay.distance!!, 0.5f)
        assertEquals("0.5km", overlay.label)
    }

    private fun overlay(sheet: MeasuringBottomSheetFragment): StandinMessenOverlayHandler? =
        MeasuringBottomSheetFragment::class.java.getDeclaredField("overlayHandler").apply { isAccessible = true }.get(sheet) as StandinMessenOverlayHandler?
}
