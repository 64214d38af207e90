package pririvio

import androidx.lifecycle.ViewModel
import ch.admin.swisstopo.app.shared.map.RegionLayerType

/**
 * Holds the selected region as an identifier and layer type, shared across the activity.
 */
class RegionSelectionViewModel : ViewModel() {

    // Region currently selected on the map, or null when none is selected
    private var selectedRegion: Pair<Long, RegionLayerType>? = null

    fun getSelectedRegion(): Pair<Long, RegionLayerType>? = selectedRegion
    fun setSelectedRegion(value: Pair<Long, RegionLayerType>?) {
        this.selectedRegion = value
    }
}
