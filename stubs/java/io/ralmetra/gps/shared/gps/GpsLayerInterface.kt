// Stand-in for the absent map engine: the GPS layer. It keeps the position, heading, mode and what to draw; in FOLLOW modes it moves the map camera to the position (and turns it by the heading), and a tap near the point is reported to the callback.
package io.ralmetra.gps.shared.gps

import io.ralmetra.mapscore.shared.graphics.common.Vec2F
import io.ralmetra.mapscore.shared.map.LayerInterface
import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.controls.TouchInterface
import io.ralmetra.mapscore.shared.map.layers.SimpleLayer

abstract class GpsLayerInterface {
    abstract fun setCallbackHandler(handler: GpsLayerCallbackInterface)

    abstract fun updatePosition(position: Coord, radiusMeters: Float)

    abstract fun updateHeading(angleHeading: Float)

    abstract fun setDrawPoint(enable: Boolean)

    abstract fun setDrawHeading(enable: Boolean)

    abstract fun getMode(): GpsMode

    abstract fun setMode(mode: GpsMode)

    abstract fun asLayerInterface(): LayerInterface

    /** Replaces the textures and colour the point and heading are drawn with. */
    abstract fun updateStyle(style: GpsStyleInfoInterface)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(style: GpsStyleInfoInterface, map: MapInterface? = null): GpsLayerInterface = GpsLayer(style, map)
    }
}

private class GpsLayer(val style: GpsStyleInfoInterface, private val map: MapInterface?) : GpsLayerInterface() {
    private val layer = SimpleLayer()
    private var callback: GpsLayerCallbackInterface? = null
    private var mode = GpsMode.DISABLED
    private var position: Coord? = null
    private var radiusMeters = 0f
    private var heading = 0f
    private var drawPoint = false
    private var drawHeading = false

    init {
        map?.let { m -> m.touchHandler.insertListener(object : TouchInterface() {
            override fun onTouchDown(posScreen: Vec2F) = false
            override fun onClickUnconfirmed(posScreen: Vec2F) = false
            override fun onClickConfirmed(posScreen: Vec2F): Boolean {
                val pos = position ?: return false
                if (!drawPoint) return false
                val point = m.camera.screenPosFromCoord(pos)
                val dx = point.x - posScreen.x
                val dy = point.y - posScreen.y
                if (dx * dx + dy * dy > TAP_RADIUS_PX * TAP_RADIUS_PX) return false
                callback?.onPointClick(pos)
                return true
            }
            override fun onDoubleClick(posScreen: Vec2F) = false
            override fun onLongPress(posScreen: Vec2F) = false
            override fun onMove(deltaScreen: Vec2F, confirmed: Boolean, doubleClick: Boolean): Boolean {
                // Dragging the map ends following.
                if (confirmed && (mode == GpsMode.FOLLOW || mode == GpsMode.FOLLOW_AND_TURN)) {
                    mode = GpsMode.STANDARD
                    callback?.modeDidChange(mode)
                }
                return false
            }
            override fun onMoveComplete() = false
            override fun onOneFingerDoubleClickMoveComplete() = false
            override fun onScroll(posScreen: Vec2F, scrollDelta: Float) = false
            override fun onTwoFingerClick(posScreen1: Vec2F, posScreen2: Vec2F) = false
            override fun onTwoFingerMove(posScreenOld: ArrayList<Vec2F>, posScreenNew: ArrayList<Vec2F>) = false
            override fun onTwoFingerMoveComplete() = false
            override fun clearTouch() {}
        }, 0) }
    }

    override fun setCallbackHandler(handler: GpsLayerCallbackInterface) {
        callback = handler
    }

    override fun updatePosition(position: Coord, radiusMeters: Float) {
        this.position = position
        this.radiusMeters = radiusMeters
        follow()
    }

    override fun updateHeading(angleHeading: Float) {
        heading = angleHeading
        follow()
    }

    override fun setDrawPoint(enable: Boolean) {
        drawPoint = enable
    }

    override fun setDrawHeading(enable: Boolean) {
        drawHeading = enable
    }

    override fun getMode(): GpsMode = mode

    override fun setMode(mode: GpsMode) {
        this.mode = mode
        follow()
    }

    override fun asLayerInterface(): LayerInterface = layer

    private fun follow() {
        val camera = map?.camera ?: return
        val pos = position ?: return
        if (mode == GpsMode.FOLLOW || mode == GpsMode.FOLLOW_AND_TURN) camera.moveToCenterPosition(pos, true)
        if (mode == GpsMode.FOLLOW_AND_TURN) camera.setRotation(-heading, true)
    }

    /** The style drawn now: the one given at creation until updateStyle replaces it. */
    var currentStyle: GpsStyleInfoInterface = style
        private set

    override fun updateStyle(style: GpsStyleInfoInterface) {
        currentStyle = style
    }

    companion object {
        const val TAP_RADIUS_PX = 48f
    }
}
