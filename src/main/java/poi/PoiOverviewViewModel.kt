/*
 * Fetches points of interest near a coordinate for one category and exposes the outcome as a state
 * flow that starts in Loading. Each loadClosePois call resets the state to Loading. It then
 * publishes either a Result that wraps the results with the viewport flag, or an Error that
 * carries a retry lambda.
 */
package poi

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.retrofit.cron.ResourceState
import app.transport.model.CategoryStyle
import app.transport.model.ClosePoiResultOverview
import location.LocationServiceController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PoiOverviewViewModel(application: Application) : AndroidViewModel(application) {

    private val searchService: LocationServiceController

    private val _state: MutableStateFlow<ResourceState<ClosePoiResultOverview>> =
        MutableStateFlow(ResourceState.Loading)
    val state: StateFlow<ResourceState<ClosePoiResultOverview>> = _state.asStateFlow()

    init {
        searchService = LocationServiceController.get(application.applicationContext)
    }

    fun loadClosePois(
        isLocationNearViewPort: Boolean,
        lat: Double,
        lon: Double,
        category: CategoryStyle,
        size: Int
    ) {
        // Runs in viewModelScope, so the request ends when the view model is cleared. Overlapping
        // calls are not cancelled, so whichever finishes last sets the state.
        viewModelScope.launch {
            _state.value = ResourceState.Loading
            try {
                // category.searchValue is the term sent to the service, and size is passed through
                // as the requested number of results.
                val poiOverview = searchService.closeBy(lat, lon, category.searchValue, size)
                _state.value = ResourceState.Result(ClosePoiResultOverview(poiOverview.results, isLocationNearViewPort))
            } catch (exception: Exception) {
                // The retry lambda reruns the same call with identical arguments, which starts
                // again from Loading.
                _state.value = ResourceState.Error(exception) {
                    loadClosePois(isLocationNearViewPort, lat, lon, category, size)
                }
            }
        }
    }
}
