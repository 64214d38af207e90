package app.map

import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.sheets.MessageBottomSheet
import app.storage.AppPreferences
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.layers.layersettings.LayerSessionSettings
import ch.admin.swisstopo.layers.layersettings.TopicSettings
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import io.ralmetra.mapscore.shared.map.camera.MapCameraInterface
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import layers.legend.MapSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Screens.sheet
import start.Screens.texts
import start.Screens.waitFor

/**
 * M1: the compass turns the map back to north; the camera is saved on stop and restored on the next start; at start the
 * last topic's map is brought to the base map and the info banner shows the server's message, which a tap opens.
 */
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

    @Test
    fun startBringsTheLastTopicToTheBaseMapAndTheBannerShowsTheServerMessage() {
        val prefs = AppPreferences.get(RuntimeEnvironment.getApplication())
        prefs.setOnboardingFinished()
        // The last session showed the cycling topic.
        prefs.setSelectedMapTopic(MapTopic.VELO)
        prefs.setLayerSessionSettings(MapSide.SINGLE, listOf(LayerSessionSettings(MapTopic.VELO, TopicSettings(MapLayerSettingsFactory.mapLayerSettings(MapTopic.VELO)))))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val banner = main.requireViewById<View>(R.id.info_banner)
        // The stand-in server's first message for this app version.
        waitFor("the server message in the banner") { texts(banner) == listOf("Welcome", "New maps are available.") }
        assertEquals(BackgroundMapLayer.VECTOR_BASEMAP, ViewModelProvider(main)[MapViewModel::class.java].getSelectedBackgroundLayer())
        assertEquals(MapTopic.ALLGEMEIN, prefs.getSelectedMapTopic())
        banner.performClick()
        idle()
        assertTrue(sheet(main) is MessageBottomSheet)
    }
}
