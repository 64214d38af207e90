package garrinor

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.map.MapViewModel
import app.storage.AppPreferences
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.app.shared.map.StandinSwisstopoAppOverlayHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** R7: on the vector basemap the map colours each cable car by the status the cable-car API reports. */
@RunWith(RobolectricTestRunner::class)
class CableCarStatusTest {

    @Test
    fun mapGetsTheStatusOfEveryCableCar() {
        val prefs = AppPreferences.get(RuntimeEnvironment.getApplication())
        prefs.setOnboardingFinished()
        // The vector basemap was the map last chosen.
        prefs.selectedBackgroundLayer = BackgroundMapLayer.VECTOR_BASEMAP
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
    }
}
