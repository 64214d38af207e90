/*
 * Keeps the two measuring points and the follow-mode flag in a SavedStateHandle so they survive
 * recreation. The points are plain properties whose setters write the handle as well as the field.
 * The flag is exposed as a StateFlow that follows writes to the handle and defaults to false.
 */
package app.measuring

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import kotlinx.coroutines.flow.StateFlow

class MeasuringViewModel(private val savedStateHandle: SavedStateHandle) :
    ViewModel() {

    /**
     * First point of the current measurement.
     */
    var pointA: Lv95Coordinate? = savedStateHandle[POINT_A_KEY]
        set(value) {
            // Writing the handle keeps the value that is read back on recreation in step with the
            // field.
            savedStateHandle[POINT_A_KEY] = value
            field = value
        }

    /**
     * Second point of the current measurement.
     */
    var pointB: Lv95Coordinate? = savedStateHandle[POINT_B_KEY]
        set(value) {
            savedStateHandle[POINT_B_KEY] = value
            field = value
        }

    /**
     * Indicates if follow mode is active.
     */
    val followModeActive: StateFlow<Boolean> = savedStateHandle.getStateFlow(FOLLOW_MODE_KEY, false)

    fun setFollowModeActive(isActive: Boolean) {
        // The only way to change the flag; followModeActive then emits the new value.
        savedStateHandle[FOLLOW_MODE_KEY] = isActive
    }

    companion object {
        private const val POINT_A_KEY = "KEY_COORDINATE_POINT_A"
        private const val POINT_B_KEY = "KEY_COORDINATE_POINT_B"
        private const val FOLLOW_MODE_KEY = "KEY_FOLLOW_MODE_ACTIVE"
    }
}
