package app.map

import android.content.res.Resources
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GpsShaderInterface
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.SwisstopoShaderFactory
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.LegacyMapConfig
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRenderer
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRendererScaleDelegate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.ScaleInfo
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.ScaleUnitConfiguration
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.MapViewCallback
import ch.admin.swisstopo.app.shared.map.RevisionsdienstOverlayCallbacks
import ch.admin.swisstopo.app.shared.map.RevisionsdienstOverlayHandler
import ch.admin.swisstopo.app.shared.map.SwisstopoAppOverlayHandler
import io.ralmetra.mapscore.shared.graphics.RenderPassInterface
import io.ralmetra.mapscore.shared.map.LayerInterface
import io.ralmetra.mapscore.shared.map.MapInterface

/**
 * One map-engine layer that draws the legacy overlay renderer ([MapViewRenderer]) at a fixed
 * place in the layer stack: the background layer below the engine's own layers, the foreground
 * layer above them. Both layers of a map share one renderer; each passes its own `high` flag to
 * drawing and touches ([LegacyMapRenderObject], [LegacyTouchHandler]).
 *
 * The background layer also owns the app's scale bar feed ([scaleDelegate]) and the optional
 * revision-report overlay ([setEnabled], [revisionsOverlayHandler]).
 */
class MapLayerRenderer(
    val renderer: MapViewRenderer,
    val map: MapInterface,
    val callback: MapLayerListener,
    val position: LayerPosition,
    val resources: Resources,
) : LayerInterface() {

    enum class LayerPosition {
        BACKGROUND,
        FOREGROUND,
    }

    /**
     * The map view callbacks with the switches the controller flips: [enabled] (tiles and taps are
     * served at all), [shouldAnimate] (camera moves animate) and [isLongPressEnabled].
     */
    class ViewCallbacks(private val mapViewCallback: MapViewCallback) : MapViewCallback by mapViewCallback {
        var enabled = true
        var shouldAnimate = true
        var isLongPressEnabled = true

        /** While interaction is off, taps and long presses are not passed on. */
        fun setInteractionEnabled(isEnabled: Boolean) {
            isLongPressEnabled = isEnabled
            enabled = isEnabled
        }

        override fun didTap(mapCoordinate: ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate) {
            if (enabled) mapViewCallback.didTap(mapCoordinate)
        }
    }

    /** What the renderer shows: its web-mercator-like zoom level. */
    class ViewState(val webZoom: Float)

    private val high = position == LayerPosition.FOREGROUND
    private val renderObject = LegacyMapRenderObject(renderer, map, high)
    private val touchHandler = LegacyTouchHandler(renderer, high)
    private var overlayHandler: SwisstopoAppOverlayHandler? = null
    private var hidden = false

    /** The revision-report overlay while it is switched on ([setEnabled]). */
    var revisionsOverlayHandler: RevisionsdienstOverlayHandler? = null
        private set

    /** Feeds the scale bar of the app from the renderer's scale. */
    val scaleDelegate: MapViewRendererScaleDelegate = object : MapViewRendererScaleDelegate() {
        override fun onScaleChanged(scaleInfo: ScaleInfo) = callback.showScaleInfo(scaleInfo)

        override fun getUnitConfiguration(): ScaleUnitConfiguration? = callback.getScaleUnitConfiguration()

        override fun getTargetWidthRatio(): Float = SCALE_WIDTH_RATIO

        override fun getPixelsPerInch(): Float = resources.displayMetrics.xdpi
    }

    /** The engine has no GPS shader of its own here: the GPS layer draws its textures. */
    private val shaderFactory = object : SwisstopoShaderFactory() {
        override fun createGpsShader(): GpsShaderInterface? = null
    }

    init {
        // The touch handler receives the engine's gestures for this layer.
        if (high) map.touchHandler.insertListener(touchHandler, 0) else map.touchHandler.addListener(touchHandler)
    }

    val viewState: ViewState
        get() = ViewState(renderer.getWebZoom())

    /** The render object drawn for this layer in the engine's render loop. */
    fun renderObject(): LegacyMapRenderObject = renderObject

    fun isRendered() = renderObject.isRendered()

    override fun buildRenderPasses(): ArrayList<RenderPassInterface> = arrayListOf(renderObject.getRenderPass())

    fun setOverlayHandler(handler: SwisstopoAppOverlayHandler) {
        overlayHandler = handler
    }

    /** Passed to the overlay handler as its shader factory. */
    fun getMapLayer(): SwisstopoShaderFactory = shaderFactory

    fun tileSource(): SwisstopoShaderFactory = shaderFactory

    /** The renderer places itself again from the camera on the next frame. */
    fun reset() {
        renderer.resetPositionInitialization()
        map.invalidate()
    }

    /**
     * Switches the revision-report overlay: on adds it through the overlay handler, off removes
     * it. Selections are forwarded to the map listener.
     */
    fun setEnabled(isEnabled: Boolean) {
        val handler = overlayHandler ?: return
        if (isEnabled && revisionsOverlayHandler == null) {
            revisionsOverlayHandler = handler.addRevisionsdienstLayer(object : RevisionsdienstOverlayCallbacks() {
                override fun didDeselectMeldung() = callback.resetLayers()

                override fun didSelectMeldung(itemJson: String, status: Long) =
                    callback.showJsonWithStatus(itemJson, status)

                override fun didUpdateSelection(points: ArrayList<Lv95Coordinate>) =
                    callback.showCoordinates(points)
            })
        } else if (!isEnabled && revisionsOverlayHandler != null) {
            handler.removeRevisionsdienstLayer()
            revisionsOverlayHandler = null
        }
        map.invalidate()
    }

    override fun hide() {
        hidden = true
        renderer.doPause()
        map.invalidate()
    }

    override fun show() {
        hidden = false
        renderer.setResumed()
        map.invalidate()
    }

    fun isHidden() = hidden

    object Factory {
        /**
         * Builds the legacy renderer for a map: camera moves, tile loads and taps of the renderer
         * go through [LegacyMapViewDelegate] to [map] and [callbacks]; [resetGpsMode] runs when the
         * user moves the map away from a followed position.
         */
        fun create(
            map: MapInterface,
            callbacks: ViewCallbacks,
            resources: Resources,
            resetGpsMode: () -> Unit,
            density: Float = resources.displayMetrics.density,
        ): MapViewRenderer {
            val delegate = LegacyMapViewDelegate(map, callbacks, resources, resetGpsMode)
            return MapViewRenderer.createWithOpengl(delegate, SwissMapConfig, density)
        }
    }

    /** The extent of the legacy map: Switzerland in LV03 map units (metres), zoom 0 to 28. */
    private object SwissMapConfig : LegacyMapConfig() {
        override val mapWidth: Int = 480000
        override val mapHeight: Int = 320000
        override val minZoom: Float = 0f
        override val maxZoom: Float = 28f
        override fun getBoundsLeft(extended: Boolean): Int = if (extended) 420000 else 485000
        override fun getBoundsRight(extended: Boolean): Int = if (extended) 900000 else 835000
        override fun getBoundsTop(extended: Boolean): Int = if (extended) 350000 else 296000
        override fun getBoundsBottom(extended: Boolean): Int = if (extended) 30000 else 75000
    }

    companion object {
        /** The scale bar takes at most a fifth of the map width. */
        const val SCALE_WIDTH_RATIO = 0.2f

        fun create(
            map: MapInterface,
            callbacks: ViewCallbacks,
            resources: Resources,
            resetGpsMode: () -> Unit,
            density: Float = resources.displayMetrics.density,
        ): MapViewRenderer = Factory.create(map, callbacks, resources, resetGpsMode, density)
    }
}
