// Stand-in for the tile loading of the native map layers (libswisstopo_app_shared on the map engine):
// whenever the shown layers change or the camera's visible bounds change, the tiles of the visible
// area (swisstopo WMTS, LV95 tile matrix, the level nearest the camera's scale) of every shown layer
// with a WMTS id are asked from the map's loaders in order, on a background thread, until one
// answers with something other than NOOP. Each tile is asked once per layer set.
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.Layer.StandinLayerCatalogue
import io.ralmetra.mapscore.shared.graphics.common.Vec3D
import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.camera.MapCameraListenerInterface
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import io.ralmetra.mapscore.shared.map.loader.LoaderInterface
import io.ralmetra.mapscore.shared.map.loader.LoaderStatus
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.floor

class StandinVisibleTiles(
    private val msdkMap: MapInterface,
    private val loaders: List<LoaderInterface>,
    /** Screen pixels per inch (160 per density unit). */
    private val pixelsPerInch: Float,
) {
    /** A shown layer's tiles: the WMTS layer id and the image format. */
    data class Source(val wmtsId: String, val jpeg: Boolean)

    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "standin-tiles").apply { isDaemon = true } }
    private var sources: List<Source> = emptyList()
    private val asked = ConcurrentHashMap.newKeySet<String>()

    /** The status the loaders gave for each tile url asked so far. */
    val results = ConcurrentHashMap<String, LoaderStatus>()

    private val cameraListener = object : MapCameraListenerInterface() {
        override fun onVisibleBoundsChanged(visibleBounds: RectCoord, zoom: Double) = request(visibleBounds, zoom)
        override fun onRotationChanged(angle: Float) = Unit
        override fun onMapInteraction() = Unit
        override fun onCameraChange(
            viewMatrix: ArrayList<Float>, projectionMatrix: ArrayList<Float>, origin: Vec3D, verticalFov: Float,
            horizontalFov: Float, width: Float, height: Float, focusPointAltitude: Float, focusPointPosition: Coord, zoom: Float,
        ) = Unit
    }

    init {
        msdkMap.camera.addListener(cameraListener)
    }

    /** The shown layers changed: the visible tiles of the new set are asked. */
    fun setLayers(backgrounds: List<BackgroundMapLayer>, layers: List<MapLayer>) {
        val next = backgrounds.mapNotNull { b -> StandinLayerCatalogue.wmtsId(b)?.let { Source(it, true) } } +
            layers.mapNotNull { l -> StandinLayerCatalogue.wmtsId(l)?.let { Source(it, false) } }
        if (next == sources) return
        sources = next
        asked.clear()
        val camera = msdkMap.camera
        if (camera.hasViewport()) request(camera.visibleRect, camera.zoom)
    }

    private fun request(bounds: RectCoord, zoom: Double) {
        val current = sources
        if (current.isEmpty() || loaders.isEmpty()) return
        val metersPerPixel = zoom * METERS_PER_INCH / pixelsPerInch
        val level = RESOLUTIONS.indices.minByOrNull { abs(RESOLUTIONS[it] - metersPerPixel) } ?: return
        val size = RESOLUTIONS[level] * TILE_PIXELS
        val minE = minOf(bounds.topLeft.x, bounds.bottomRight.x)
        val maxE = maxOf(bounds.topLeft.x, bounds.bottomRight.x)
        val minN = minOf(bounds.topLeft.y, bounds.bottomRight.y)
        val maxN = maxOf(bounds.topLeft.y, bounds.bottomRight.y)
        val x0 = floor((minE - ORIGIN_E) / size).toInt().coerceAtLeast(0)
        val x1 = floor((maxE - ORIGIN_E) / size).toInt()
        val y0 = floor((ORIGIN_N - maxN) / size).toInt().coerceAtLeast(0)
        val y1 = floor((ORIGIN_N - minN) / size).toInt()
        if (x1 < x0 || y1 < y0 || (x1 - x0 + 1) * (y1 - y0 + 1) > MAX_TILES) return
        for (source in current) for (x in x0..x1) for (y in y0..y1) {
            val url = "https://wmts.geo.admin.ch/1.0.0/${source.wmtsId}/default/current/2056/$level/$x/$y." +
                if (source.jpeg) "jpeg" else "png"
            if (asked.add(url)) executor.execute { load(url) }
        }
    }

    private fun load(url: String) {
        for (loader in loaders) {
            val status = runCatching { loader.loadTexture(url, null).status }.getOrDefault(LoaderStatus.ERROR_OTHER)
            results[url] = status
            if (status != LoaderStatus.NOOP) return
        }
    }

    companion object {
        private const val METERS_PER_INCH = 0.0254
        private const val TILE_PIXELS = 256
        private const val ORIGIN_E = 2_420_000.0
        private const val ORIGIN_N = 1_350_000.0
        /** At most this many tiles per layer and update (a far zoomed-out view asks none). */
        private const val MAX_TILES = 64
        private val RESOLUTIONS = doubleArrayOf(4000.0, 3750.0, 3500.0, 3250.0, 3000.0, 2750.0, 2500.0, 2250.0, 2000.0, 1750.0, 1500.0,
            1250.0, 1000.0, 750.0, 650.0, 500.0, 250.0, 100.0, 50.0, 20.0, 10.0, 5.0, 2.5)
    }
}
