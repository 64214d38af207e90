package app.calvozo

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RouteSelectionViewModel : ViewModel() {
    // Create an observable MutableStateFlow
    private val mutableRouteId = MutableStateFlow<String?>(null)

    // Expose as an immutable StateFlow
    val routeId: StateFlow<String?> = mutableRouteId.asStateFlow()

    // Updates the route id
    fun setMutableRouteId(routeId: String?) {
        // Null clears the selection. Setting the current id again emits nothing, because StateFlow
        // skips equal values.
        mutableRouteId.value = routeId
    }
}
