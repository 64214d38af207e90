/*
 * Drives the map engine through the app's own classes on a 400 x 300 px map view. A tap is
 * followed through an inserted touch listener. TileLoader is run on one tile URL. A burst of
 * camera moves is sent to a debounced bounds listener. MapOverlaySetup is made to request the
 * visible tiles of a background layer. The touch and debounce cases advance virtual looper time to
 * control when delayed callbacks fire, while the overlay case polls in real time.
 */
package app.map

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.map.loader.TileLoader
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.map.StandinSwisstopoAppOverlayHandler
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import graphics.BitmapImage
import io.ralmetra.mapscore.shared.graphics.common.Vec2F
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import io.ralmetra.mapscore.shared.map.loader.LoaderStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The map jobs as the app's own classes drive the engine: taps, tile loads, camera moves. */
@RunWith(RobolectricTestRunner::class)
class MapEngineJobsTest {

    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Builds the view with two loaders: one is built as TileLoader(context, true, null), which the
     * tile test shows answers NOOP, and the other is a plain TileLoader.
     */
    private fun mapView(): SwisstopoMapView = SwisstopoMapView(context).apply {
        setupMap(arrayListOf(TileLoader(context, true, null), TileLoader(context)))
        // The view is measured and laid out at an exact size. Without this it has zero size, and
        // screen positions would not map to coordinates.
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        layout(0, 0, 400, 300)
    }

    @Test
    fun tapOnTheMapReachesTheAppTouchListenerWithTheMapCoordinate() {
        val view = mapView()
        // The listener goes in first, as the map screen (MapFragment) inserts its MapTouchListener.
        val camera = view.getMapInterface().camera
        camera.moveToCenterPositionZoom(Coord(CoordinateSystemIdentifiers.EPSG2056(), 2600000.0, 1200000.0, 0.0), 5000.0, false)
        var tapped: Coord? = null
        // Index 0 puts this listener ahead of any others in the touch handler.
        view.getMapInterface().touchHandler.insertListener(object : MapTouchListener() {
            override fun onClickConfirmed(posScreen: Vec2F): Boolean {
                tapped = view.getMapInterface().camera.coordFromScreenPosition(posScreen)
                return true
            }
        }, 0)

        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300f, 100f, 0))
        assertNull(tapped) // confirmed only once no second tap can follow
        // Advancing 500 ms of virtual time lets the wait for a second tap run out, so the click is
        // then confirmed.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

        val c = tapped!!
        // Right of and above the centre, by the camera's scale: 100 px right, 50 px up.
        assertTrue(c.x > 2600000.0 && c.y > 1200000.0)
        // The view centre is (200, 150), so the tap at (300, 100) lies 100 px right and 50 px up.
        // With equal scale on both axes and no rotation, dx/dy in map units is 100/50 = 2.
        assertEquals(2.0, (c.x - 2600000.0) / (c.y - 1200000.0), 1e-6)
        // The round trip back to screen must land within 0.01 px of the tap.
        val back = camera.screenPosFromCoord(c)
        assertEquals(300f, back.x, 0.01f)
        assertEquals(100f, back.y, 0.01f)
    }

    @Test
    fun tileLoaderFetchesATileImageAndItsBytes() {
        val loader = TileLoader(context)
        val url = "https://static.tiles.example/1.0.0/ch.swisstopo.pixelkarte-farbe/default/current/3857/12/2138/1438.png"

        val texture = loader.loadTexture(url, null)
        assertEquals(LoaderStatus.OK, texture.status)
        val bitmap = (texture.data as BitmapImage).bitmap
        assertEquals(256, bitmap.width)
        assertEquals(256, bitmap.height)

        val data = loader.loadData(url, null)
        assertEquals(LoaderStatus.OK, data.status)
        // flip() sets the limit to the current position and rewinds to 0, so the bytes the loader
        // wrote become readable.
        val bytes = ByteArray(data.data.flip().remaining()).also { data.data.get(it) }
        // The mask turns the signed byte 0x89 (-119) into 137, so the first four bytes compare as
        // unsigned values.
        assertEquals(listOf(0x89, 'P'.code, 'N'.code, 'G'.code), bytes.take(4).map { it.toInt() and 0xff })

        // The offline loader without a repository answers NOOP instead of going to the network.
        assertEquals(LoaderStatus.NOOP, TileLoader(context, true, null).loadTexture(url, null).status)
    }

    @Test
    fun cameraMoveReachesTheDebouncedBoundsListenerAfterTheDelay() {
        val view = mapView()
        val camera = view.getMapInterface().camera
        val reported = ArrayList<RectCoord>()
        // The callback reads the camera's visible rect when it fires, not when the move happens.
        val listener = DebouncedBoundsListener(200) { reported.add(camera.visibleRect) }
        camera.addListener(listener)

        camera.moveToCenterPositionZoom(Coord(CoordinateSystemIdentifiers.EPSG2056(), 2600000.0, 1200000.0, 0.0), 5000.0, false)
        camera.moveToCenterPositionZoom(Coord(CoordinateSystemIdentifiers.EPSG2056(), 2700000.0, 1150000.0, 0.0), 5000.0, false)
        // Both moves happen at the same virtual time. At 150 ms the 200 ms delay has not passed,
        // so nothing has been reported.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS)
        assertTrue(reported.isEmpty())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

        // One call for the burst, with the bounds around the last centre.
        assertEquals(1, reported.size)
        val b = reported[0]
        // The midpoint of the reported rect must be the second centre, so the report reflects the
        // last move only.
        assertEquals(2700000.0, (b.topLeft.x + b.bottomRight.x) / 2, 0.5)
        assertEquals(1150000.0, (b.topLeft.y + b.bottomRight.y) / 2, 0.5)
        assertNotNull(b)

        // A pending call is dropped once the listener is cancelled.
        camera.moveToCenterPositionZoom(Coord(CoordinateSystemIdentifiers.EPSG2056(), 2650000.0, 1150000.0, 0.0), 5000.0, false)
        // The move just made has queued a call. Cancelling drops it, so the count stays at 1 even
        // after 500 ms.
        listener.cancelPending()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(1, reported.size)
    }

    @Test
    fun overlaySetupAsksTheLoadersForTheVisibleTilesOfTheBackgroundLayer() {
        val view = mapView()
        val camera = view.getMapInterface().camera
        camera.moveToCenterPositionZoom(Coord(CoordinateSystemIdentifiers.EPSG2056(), 2600000.0, 1200000.0, 0.0), 5000.0, false)
        val setup = MapOverlaySetup(context, view.getMapInterface(), 1f)

        setup.overlayHandler.setBackgroundLayer(BackgroundMapLayer.LANDESKARTE, false, "de")

        // The results map each tile URL to its load status.
        val tiles = (setup.overlayHandler as StandinSwisstopoAppOverlayHandler).visibleTiles.results
        // Polls for up to 300 x 100 ms = 30 s, until there is at least one entry and none is still
        // NOOP.
        for (i in 0 until 300) if (tiles.isEmpty() || tiles.values.any { it == LoaderStatus.NOOP }) Thread.sleep(100) else break
        // A 400 x 300 px view at 1:5000 shows a few tiles of the national map, each served by the tile server.
        assertTrue(tiles.size in 1..16)
        assertTrue(tiles.keys.all { it.contains("/2056/") && it.endsWith(".jpeg") })
        // Every requested tile must have loaded OK.
        assertEquals(setOf(LoaderStatus.OK), tiles.values.toSet())
    }
}
