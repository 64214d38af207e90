package app.map

import android.os.Looper
import android.view.View
import app.storage.AppPreferences
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import io.ralmetra.mapscore.shared.map.camera.MapCameraInterface
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** M1: the compass turns the map back to north; the camera is saved on stop and restored on the next start. */
@RunWith(RobolectricTestRunner::class)
class MapScreenTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun camera(main: MainActivity): MapCameraInterface =
        main.requireViewById<SwisstopoMapView>(R.id.mapsdk_map_view).getMapInterface().camera

    @Test
    fun compassTurnsARotatedMapBackToNorth() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val compass = main.requireViewById<View>(R.id.main_button_compass)

        camera(main).setRotation(45f, false)
        idle()
        assertEquals(45f, compass.rotation, 0.01f)

        compass.performClick()
        idle()
        assertEquals(0f, camera(main).rotation, 0.01f)
        assertEquals(0f, compass.rotation, 0.01f)
    }

    @Test
    fun cameraIsSavedOnStopAndRestoredOnTheNextStart() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        camera(first.get()).moveToCenterPositionZoom(Coord(CoordinateSystemIdentifiers.EPSG2056(), 2700000.0, 1150000.0, 0.0), 20000.0, false)
        first.pause().stop().destroy()
        idle()

        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val camera = camera(second)
        val center = camera.centerPosition
        assertEquals(2700000.0, center.x, 1.0)
        assertEquals(1150000.0, center.y, 1.0)
        assertEquals(20000.0, camera.zoom, 1.0)
    }
}
