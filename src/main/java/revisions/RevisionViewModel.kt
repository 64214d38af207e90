/*
 * Keeps the coordinate list in SavedStateHandle so it survives process recreation, exposing it as
 * a StateFlow that starts empty.
 */
package revisions

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import ch.admin.swisstopo.net.model.location.Lv95Coordinate

class RevisionViewModel(
    private val savedState: SavedStateHandle,
) : ViewModel() {
    val coords = savedState.getStateFlow(STATE_LV95_COORDS, emptyList<Lv95Coordinate>())

    /**
     * Writing the key updates the coords flow for collectors.
     */
    fun setCoords(coords: List<Lv95Coordinate>) {
        savedState[STATE_LV95_COORDS] = coords
    }

    companion object {
        private const val STATE_LV95_COORDS = "STATE_LV95_COORDS"
    }
}
