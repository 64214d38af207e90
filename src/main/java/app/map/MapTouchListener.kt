package app.map

import io.ralmetra.mapscore.shared.graphics.common.Vec2F
import io.ralmetra.mapscore.shared.map.controls.TouchInterface

/**
 * A touch listener of the map that handles nothing: every event is passed on (false). Subclasses
 * override the events they watch and call super to keep passing them on.
 */
open class MapTouchListener : TouchInterface() {
    override fun onTouchDown(posScreen: Vec2F): Boolean = false
    override fun onClickUnconfirmed(posScreen: Vec2F): Boolean = false
    override fun onClickConfirmed(posScreen: Vec2F): Boolean = false
    override fun onDoubleClick(posScreen: Vec2F): Boolean = false
    override fun onLongPress(posScreen: Vec2F): Boolean = false
    override fun onMove(deltaScreen: Vec2F, confirmed: Boolean, doubleClick: Boolean): Boolean = false
    override fun onMoveComplete(): Boolean = false
    override fun onOneFingerDoubleClickMoveComplete(): Boolean = false
    override fun onScroll(posScreen: Vec2F, scrollDelta: Float): Boolean = false
    override fun onTwoFingerClick(posScreen1: Vec2F, posScreen2: Vec2F): Boolean = false
    override fun onTwoFingerMove(posScreenOld: ArrayList<Vec2F>, posScreenNew: ArrayList<Vec2F>): Boolean = false
    override fun onTwoFingerMoveComplete(): Boolean = false
    override fun clearTouch() {}
}
