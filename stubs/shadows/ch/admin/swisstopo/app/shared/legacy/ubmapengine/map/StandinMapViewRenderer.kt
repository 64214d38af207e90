// Stand-in for the legacy raster renderer of libswisstopo_app_shared (MapViewRenderer): keeps the
// camera (centre in legacy map units = LV95 metres, angle, zoom), the overlays added to it and the
// surface size; touches move the camera and are reported to the delegate (taps, long presses). It
// draws nothing (the map engine stand-in draws the plain background).
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import io.ralmetra.mapscore.shared.map.ErrorManager
import kotlin.math.hypot

class StandinMapViewRenderer(
    private val delegate: MapViewRendererDelegate,
    private val mapConfig: LegacyMapConfig,
    private val density: Float,
) : MapViewRenderer() {
    var center = MapCoordinate(((mapConfig.getBoundsLeft(false) + mapConfig.getBoundsRight(false)) / 2).toFloat(),
        ((mapConfig.getBoundsTop(false) + mapConfig.getBoundsBottom(false)) / 2).toFloat())
        private set
    var angle = 0f; private set
    var zoom = 0f; private set
    var width = 0; private set
    var height = 0; private set
    var resumed = false; private set
    private var errorManager: ErrorManager? = null
    private var scaleDelegate: Pair<TiledOverlayConfig, MapViewRendererScaleDelegate>? = null
    val overlays = ArrayList<Pair<Int, TiledOverlayConfig?>>()

    /** Metres per screen pixel at the current zoom: the LV95 WMTS resolutions, level 0 = 4000 m. */
    val metersPerPixel: Float get() {
        val res = floatArrayOf(4000f, 3750f, 3500f, 3250f, 3000f, 2750f, 2500f, 2250f, 2000f, 1750f, 1500f, 1250f, 1000f, 750f, 650f, 500f,
            250f, 100f, 50f, 20f, 10f, 5f, 2.5f, 2f, 1.5f, 1f, 0.5f, 0.25f, 0.1f)
        val i = zoom.toInt().coerceIn(0, res.size - 1)
        val j = (i + 1).coerceAtMost(res.size - 1)
        val t = (zoom - i).coerceIn(0f, 1f)
        return (res[i] + (res[j] - res[i]) * t) / density
    }

    private fun toMap(screenX: Float, screenY: Float): MapCoordinate =
        MapCoordinate(center.x + (screenX - width / 2f) * metersPerPixel, center.y - (screenY - height / 2f) * metersPerPixel)

    private val touch = object : LegacyTouchInterface() {
        override fun clearTouch(high: Boolean) {}
        override fun onClickConfirmed(screenX: Float, screenY: Float, high: Boolean): Boolean { delegate.didTap(toMap(screenX, screenY)); return true }
        override fun onClickUnconfirmed(screenX: Float, screenY: Float, high: Boolean) = false
        override fun onDoubleClick(screenX: Float, screenY: Float, high: Boolean): Boolean {
            center = toMap(screenX, screenY); setZoom(zoom + 1); return true
        }
        override fun onLongPress(screenX: Float, screenY: Float, high: Boolean): Boolean {
            delegate.longPressed(toMap(screenX, screenY), (20 * density * metersPerPixel).toInt()); return true
        }
        override fun onMove(deltaScreenX: Float, deltaScreenY: Float, confirmed: Boolean, doubleClick: Boolean, high: Boolean): Boolean {
            if (doubleClick) { setZoom(zoom - deltaScreenY / 100f); return true }
            center = MapCoordinate(center.x - deltaScreenX * metersPerPixel, center.y + deltaScreenY * metersPerPixel)
            delegate.disableFollowMode()
            delegate.invalidate()
            return true
        }
        override fun onMoveComplete(high: Boolean) = true
        override fun onTouch(screenX: Float, screenY: Float, high: Boolean) = false
        override fun onTwoFingerClick(doubleTouchPointer: ArrayList<Float>, high: Boolean): Boolean { setZoom(zoom - 1); return true }
        override fun onTwoFingerMove(posScreenOld: ArrayList<Float>, posScreenNew: ArrayList<Float>, high: Boolean): Boolean {
            if (posScreenOld.size < 4 || posScreenNew.size < 4) return false
            val before = hypot(posScreenOld[2] - posScreenOld[0], posScreenOld[3] - posScreenOld[1])
            val after = hypot(posScreenNew[2] - posScreenNew[0], posScreenNew[3] - posScreenNew[1])
            if (before > 0 && after > 0) setZoom(zoom + (Math.log((after / before).toDouble()) / Math.log(2.0)).toFloat())
            return true
        }
    }

    override fun setErrorManager(errorManager: ErrorManager) { this.errorManager = errorManager }
    override fun getTouchInterface(): LegacyTouchInterface = touch

    override fun addScaleDelegate(overlayConfig: TiledOverlayConfig, delegate: MapViewRendererScaleDelegate) {
        scaleDelegate = overlayConfig to delegate
        invalidateScale()
    }

    override fun removeScaleDelegate() { scaleDelegate = null }

    /** Zoom as web map zoom (level 0 = 156543 m per pixel at the equator). */
    override fun getWebZoom(): Float = (Math.log(156543.03 / metersPerPixel) / Math.log(2.0)).toFloat()

    /** Tells the scale delegate the length of a round-numbered scale bar. */
    override fun invalidateScale() {
        val d = scaleDelegate?.second ?: return
        val targetPixels = (width * d.getTargetWidthRatio()).coerceAtLeast(1f)
        val meters = targetPixels * metersPerPixel
        var nice = 1.0
        while (nice * 10 <= meters) nice *= 10
        val step = listOf(5.0, 2.0, 1.0).map { it * nice }.first { it <= meters }
        val ppi = d.getPixelsPerInch().takeIf { it > 0 } ?: (160f * density)
        val scale = (metersPerPixel * ppi / 0.0254).toInt()
        d.onScaleChanged(ScaleInfo(step.toInt(), 1, (step / metersPerPixel).toInt(), scale, 100))
    }

    override fun setCenterAndAngle(position: MapCoordinate, angle: Float, zoom: Float) {
        center = position
        this.angle = angle
        setZoom(zoom)
    }

    override fun setZoom(zoom: Float) {
        this.zoom = zoom.coerceIn(mapConfig.minZoom, mapConfig.maxZoom)
        invalidateScale()
        delegate.invalidate()
    }

    override fun setResumed() { resumed = true }
    override fun doPause() { resumed = false }
    override fun onDrawFrame(high: Boolean) {}

    override fun onSurfaceChanged(width: Int, height: Int) {
        this.width = width
        this.height = height
        invalidateScale()
    }

    override fun onSurfaceCreated() {}
    override fun reloadOverlays() { delegate.invalidate() }

    override fun resetPositionInitialization() {
        val c = delegate.getBoundsCorrectedCenter()
        center = MapCoordinate(c.left, c.top)
        setZoom(c.zoom)
    }

    override fun runLoaderThread(): Boolean = resumed
}
