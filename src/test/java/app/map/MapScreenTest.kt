package app.map

import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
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
import io.ralmetra.mapscore.shared.graphics.common.Vec2F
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
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import ch.admin.swisstopo.helpcontact.HelpAndContactBottomSheetFragment
import start.Screens.boxOnScreen
import start.Screens.sheet
import start.Screens.tapOnScreen
import start.Screens.texts
import start.Screens.waitFor

/**
 * M1: drag, double tap and pinch move the map and the scale bar follows; the compass of a map turned at start shows and turns it back to north; the
 * camera is saved on stop and restored on the next start; at start the last topic's map is brought to the base map and
 * the info banner shows the server's message, which a tap opens (a second tap does not stack a second copy).
 */
@RunWith(RobolectricTestRunner::class)
class MapScreenTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun camera(main: MainActivity): MapCameraInterface =
        main.requireViewById<SwisstopoMapView>(R.id.mapsdk_map_view).getMapInterface().camera

    @Test
    fun dragPansDoubleTapAndPinchZoomAndTheScaleFollows() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val view = main.requireViewById<SwisstopoMapView>(R.id.mapsdk_map_view)
        val camera = camera(main)
        val scale = ViewModelProvider(main)[MapViewModel::class.java].scaleInfo
        camera.moveToCenterPositionZoom(Coord(CoordinateSystemIdentifiers.EPSG2056(), 2630000.0, 1170000.0, 0.0), 50000.0, false)
        idle()
        assertEquals(50000.0, scale.value!!.scale.toDouble(), 1.0)

        // A 200 px drag to the left: the map moves 200 px worth of metres east.
        val metersPerPixel = camera.coordFromScreenPosition(Vec2F(1f, 0f)).x - camera.coordFromScreenPosition(Vec2F(0f, 0f)).x
        var t = SystemClock.uptimeMillis()
        touch(view, t, MotionEvent.ACTION_DOWN, 250f to 200f)
        for (i in 1..10) touch(view, t + 10L * i, MotionEvent.ACTION_MOVE, 250f - 20f * i to 200f)
        touch(view, t + 110, MotionEvent.ACTION_UP, 50f to 200f)
        idle()
        assertEquals(2630000.0 + 200 * metersPerPixel, camera.centerPosition.x, metersPerPixel)
        assertEquals(1170000.0, camera.centerPosition.y, metersPerPixel)

        // A double tap zooms in twice.
        t = SystemClock.uptimeMillis()
        for (tap in 0..1) {
            touch(view, t + 100L * tap, MotionEvent.ACTION_DOWN, 160f to 200f)
            touch(view, t + 100L * tap + 30, MotionEvent.ACTION_UP, 160f to 200f)
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(25000.0, camera.zoom, 1.0)
        assertEquals(25000.0, scale.value!!.scale.toDouble(), 1.0)

        // Two fingers spread from 200 to 300 px apart zoom in by about that much (less the detector's slop).
        t = SystemClock.uptimeMillis()
        touch(view, t, MotionEvent.ACTION_DOWN, 60f to 200f)
        touch(view, t + 10, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60f to 200f, 260f to 200f)
        for (i in 1..10) touch(view, t + 10L + 10 * i, MotionEvent.ACTION_MOVE, 60f - 5 * i to 200f, 260f + 5 * i to 200f)
        touch(view, t + 130, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10f to 200f, 310f to 200f)
        touch(view, t + 140, MotionEvent.ACTION_UP, 10f to 200f)
        idle()
        assertTrue(camera.zoom.toString(), camera.zoom in 25000.0 * 200 / 300..25000.0 * 0.9)
        assertEquals(camera.zoom, scale.value!!.scale.toDouble(), 1.0)
    }

    /** A touch event of one or two fingers at the given screen points. */
    private fun touch(view: View, time: Long, action: Int, vararg at: Pair<Float, Float>) {
        val ids = Array(at.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(at.size) { i -> MotionEvent.PointerCoords().apply { x = at[i].first; y = at[i].second; pressure = 1f; size = 1f } }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at.size, ids, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
    }

    @Test
    fun compassTurnsARotatedMapBackToNorth() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).setOnboardingFinished()
        // The map is turned while the screen comes up, before its first frame.
        val start = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume()
        val main = start.get()
        camera(main).setRotation(45f, false)
        start.visible().topActivityResumed(true)
        idle()
        val compass = main.requireViewById<View>(R.id.main_button_compass)
        assertEquals(45f, compass.rotation, 0.01f)

        // The compass shows, and a finger on its middle (taken from its place in the control column, as it is turned)
        // turns the map back to north.
        waitFor("compass shown") { compass.isShown && compass.alpha == 1f }
        val column = boxOnScreen(main, compass.parent as View)
        val t = SystemClock.uptimeMillis()
        for ((action, time) in listOf(MotionEvent.ACTION_DOWN to t, MotionEvent.ACTION_UP to t + 50))
            main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, time, action, column.left + (compass.left + compass.right) / 2f, column.top + (compass.top + compass.bottom) / 2f, 0))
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
        // A finger on the GPS button does not reach the banner; on an open sheet neither; on the banner it opens the message.
        tapOnScreen(main, main.requireViewById(R.id.main_button_gps))
        assertTrue(sheet(main) !is MessageBottomSheet)
        val help = HelpAndContactBottomSheetFragment.create().apply { show(main.supportFragmentManager, expanded = true) }
        idle()
        tapOnScreen(main, banner)
        assertTrue(sheet(main) === help)
        main.supportFragmentManager.popBackStack()
        idle()
        tapOnScreen(main, banner)
        assertTrue(sheet(main) is MessageBottomSheet)
        // A second tap on the banner does not stack a second message: one tap on its cross closes it.
        tapOnScreen(main, banner)
        tapOnScreen(main, sheet(main)!!.requireView().requireViewById(R.id.bottom_sheet_close_button))
        assertTrue(main.supportFragmentManager.fragments.none { it is MessageBottomSheet })
    }
}
