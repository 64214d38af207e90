// Stand-in for the legacy raster renderer of libswisstopo_app_shared (MapViewRenderer): keeps the
// camera (centre in legacy map units = LV95 metres, angle, zoom), which follows the map's camera each
// frame (setCenterAndAngle from the render object), the overlays added to it and the surface size;
// taps and long presses are reported to the delegate at the map point under the finger, moves and
// zooms are left to the map's camera. It draws nothing (the map engine stand-in draws the plain
// background).
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import io.ralmetra.mapscore.shared.map.ErrorManager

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

    /** Metres per screen pixel at the current zoom: the legacy zoom is a fortieth of them (as the render object and MapScaleConverter give it). */
    val metersPerPixel: Float get() = zoom * 40f

    /** The map point under a screen point: centre of the surface = [center], turned by [angle]. */
    private fun toMap(screenX: Float, screenY: Float): MapCoordinate {
        val dx = (screenX - width / 2f) * metersPerPixel
        val dy = (height / 2f - screenY) * metersPerPixel
        val r = Math.toRadians(angle.toDouble())
        return MapCoordinate((center.x + dx * Math.cos(r) - dy * Math.sin(r)).toFloat(), (center.y + dx * Math.sin(r) + dy * Math.cos(r)).toFloat())
    }

    private val touch = object : LegacyTouchInterface() {
        override fun clearTouch(high: Boolean) {}
        override fun onClickConfirmed(screenX: Float, screenY: Float, high: Boolean): Boolean { delegate.didTap(toMap(screenX, screenY)); return true }
        override fun onClickUnconfirmed(screenX: Float, screenY: Float, high: Boolean) = false
        override fun onDoubleClick(screenX: Float, screenY: Float, high: Boolean) = false
        override fun onLongPress(screenX: Float, screenY: Float, high: Boolean): Boolean {
            delegate.longPressed(toMap(screenX, screenY), (20 * density * metersPerPixel).toInt()); return true
        }
        override fun onMove(deltaScreenX: Float, deltaScreenY: Float, confirmed: Boolean, doubleClick: Boolean, high: Boolean) = false
        override fun onMoveComplete(high: Boolean) = false
        override fun onTouch(screenX: Float, screenY: Float, high: Boolean) = false
        override fun onTwoFingerClick(doubleTouchPointer: ArrayList<Float>, high: Boolean) = false
        override fun onTwoFingerMove(posScreenOld: ArrayList<Float>, posScreenNew: ArrayList<Float>, high: Boolean) = false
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
        val ppi = d.getPixelsPerInch().takeIf { it > 0 } ?: (160f * density)
        d.reportScaleBar((width * d.getTargetWidthRatio()).coerceAtLeast(1f), metersPerPixel.toDouble(), (metersPerPixel * ppi / 0.0254).toInt())
    }

    /** Called each frame with the map camera's centre, rotation and zoom; it asks for no new frame. */
    override fun setCenterAndAngle(position: MapCoordinate, angle: Float, zoom: Float) {
        center = position
        this.angle = angle
        this.zoom = zoom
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

/**
 * Tells this delegate the scale and a round-numbered bar of at most [targetPixels], its length in the delegate's unit
 * (feet where its configuration converts metres to feet).
 */
fun MapViewRendererScaleDelegate.reportScaleBar(targetPixels: Float, metersPerPixel: Double, scale: Int) {
    val unitsPerMeter = getUnitConfiguration()?.metersToUnitFactor?.toDouble() ?: 1.0
    val length = targetPixels * metersPerPixel * unitsPerMeter
    var nice = 1.0
    while (nice * 10 <= length) nice *= 10
    val step = listOf(5.0, 2.0, 1.0).map { it * nice }.firstOrNull { it <= length } ?: nice
    onScaleChanged(ScaleInfo(step.toInt(), 1, (step / unitsPerMeter / metersPerPixel).toInt(), scale, 100))
}
