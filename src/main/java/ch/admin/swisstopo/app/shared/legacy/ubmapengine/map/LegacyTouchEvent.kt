package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import java.io.Serializable
import java.util.ArrayList

/**
 * A touch event
 */
data class LegacyTouchEvent(
    /** List of locations representing the pointer events  */
    val pointer: ArrayList<TouchLocation>,
    /** Action associated with the event: down, up, move.  */
    val action: LegacyTouchAction,
) : Serializable
