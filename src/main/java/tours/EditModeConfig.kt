/*
 * Holds whether editing is on, which waypoint to focus, and whether to edit the title.
 */
package tours

data class EditModeConfig(val isEdit: Boolean, val focusedWayPointId: Long? = null, val editTitle: Boolean = false)
