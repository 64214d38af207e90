package garrinor

import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import app.map.MapViewModel
import app.storage.AppPreferences
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.StandinSwisstopoAppOverlayHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import poi.PoiDetailBottomSheetFragment
import start.Screens.await
import start.Screens.sheet
import start.Screens.tapMapAt
import start.Screens.texts
import start.Screens.waitFor

/** R7: on the vector basemap the map colours each cable car by the status the cable-car API reports; a cable car's detail gives the same status. */
@RunWith(RobolectricTestRunner::class)
class CableCarStatusTest {

    @Test
    fun mapGetsTheStatusOfEveryCableCar() {
        val prefs = AppPreferences.get(RuntimeEnvironment.getApplication())
        prefs.setOnboardingFinished()
        // The vector basemap was the map last chosen.
        prefs.selectedBackgroundLayer = BackgroundMapLayer.VECTOR_BASEMAP
        // Animations off, as in the device settings: the detail's endless loading spinners would keep the main looper busy.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val mapViewModel = ViewModelProvider(main)[MapViewModel::class.java]
        var handler: StandinSwisstopoAppOverlayHandler? = null
        mapViewModel.triggerMapEvent { handler = overlayHandler as StandinSwisstopoAppOverlayHandler }
        shadowOf(Looper.getMainLooper()).idle()
        val map = handler!!

        fun reported() = map.bergbahnen.toList().flatten()
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (reported().isNotEmpty()) break
            Thread.sleep(100)
        }
        // The stand-in server's four cable cars, each open, in preparation or closed (by the time of day).
        assertEquals("" + mapViewModel.selectedBackgroundLayer().value + " " + BergbahnenRepository.getInstance(main).status.value, listOf("gn-1", "gn-2", "gn-3", "gn-4"), reported().sorted())

        // The cable car's station tapped on the map: its detail lists it with the status the map has, and its hours.
        tapMapAt(main, 46.9780, 8.2545)
        val detail = await("cable car detail") { sheet(main) as? PoiDetailBottomSheetFragment }
        val suffix = if ("gn-4" in map.bergbahnen.second) " (" + main.getString(R.string.poi_garrinor_in_preparation) + ")" else ""
        waitFor("cable car listed with its status") {
            val shown = texts(detail.requireView())
            main.getString(R.string.poi_garrinor_facilities_status_title) in shown && "Pilatus Luftseilbahn$suffix" in shown &&
                shown.none { main.getString(R.string.poi_garrinor_status_unknown) in it } && shown.any { "08:30 – 17:00" in it }
        }
    }
}
