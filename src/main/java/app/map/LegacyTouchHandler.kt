/*
 * Forwards the map engine's touch events to the legacy renderer's touch interface, adding the
 * isHigh flag to every forwarded call. Each Vec2F is unpacked into separate x and y floats, and
 * two-finger positions are flattened into one list of four values. Scroll, one-finger
 * double-click-move completion and two-finger move completion are not forwarded and return false,
 * which reports the event as not consumed.
 */
package app.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRenderer

import io.ralmetra.mapscore.shared.graphics.common.Vec2F
import io.ralmetra.mapscore.shared.map.controls.TouchInterface

class LegacyTouchHandler(
    val renderer: MapViewRenderer,
    val isHigh: Boolean,
) : TouchInterface() {
    override fun onClickConfirmed(posScreen: Vec2F): Boolean {
        // The touch interface is fetched again on each event rather than stored.
        return renderer.getTouchInterface().onClickConfirmed(posScreen.x, posScreen.y, isHigh)
    }

    override fun onClickUnconfirmed(posScreen: Vec2F): Boolean {
        return renderer.getTouchInterface().onClickUnconfirmed(posScreen.x, posScreen.y, isHigh)
    }

    override fun onDoubleClick(posScreen: Vec2F): Boolean {
        return renderer.getTouchInterface().onDoubleClick(posScreen.x, posScreen.y, isHigh)
    }

    override fun onLongPress(posScreen: Vec2F): Boolean {
        return renderer.getTouchInterface().onLongPress(posScreen.x, posScreen.y, isHigh)
    }

    override fun onMove(deltaScreen: Vec2F, confirmed: Boolean, doubleClick: Boolean): Boolean {
        return renderer.getTouchInterface().onMove(deltaScreen.x, deltaScreen.y, confirmed, doubleClick, isHigh)
    }

    override fun onMoveComplete(): Boolean {
        return renderer.getTouchInterface().onMoveComplete(isHigh)
    }

    override fun onOneFingerDoubleClickMoveComplete(): Boolean {
        return false
    }

    override fun onScroll(posScreen: Vec2F, scrollDelta: Float): Boolean {
        return false
    }

    override fun onTouchDown(posScreen: Vec2F): Boolean {
        // A touch-down is passed to the legacy onTouch method.
        return renderer.getTouchInterface().onTouch(posScreen.x, posScreen.y, isHigh)
    }

    override fun onTwoFingerClick(posScreen1: Vec2F, posScreen2: Vec2F): Boolean {
        // Both positions go in one flat list ordered x1, y1, x2, y2.
        return renderer.getTouchInterface().onTwoFingerClick(
            arrayListOf(posScreen1.x, posScreen1.y, posScreen2.x, posScreen2.y),
            isHigh
        )
    }

    /**
     * Only the first two entries of each list are read, so each must hold at least two points or
     * indexing throws; any more are ignored.
     */
    override fun onTwoFingerMove(posScreenOld: ArrayList<Vec2F>, posScreenNew: ArrayList<Vec2F>): Boolean {
        return renderer.getTouchInterface().onTwoFingerMove(
            arrayListOf(posScreenOld[0].x, posScreenOld[0].y, posScreenOld[1].x, posScreenOld[1].y),
            arrayListOf(posScreenNew[0].x, posScreenNew[0].y, posScreenNew[1].x, posScreenNew[1].y),
            isHigh
        )
    }

    override fun onTwoFingerMoveComplete(): Boolean {
        return false
    }

    override fun clearTouch() {
        // Clears only the touch state that belongs to this handler's isHigh value.
        renderer.getTouchInterface().clearTouch(isHigh)
    }
}
