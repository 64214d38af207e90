/*
 * Names the three phases a touch can report: down, move and up.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

enum class LegacyTouchAction {
    DOWN,
    MOVE,
    UP,
}
