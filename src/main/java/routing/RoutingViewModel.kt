/*
 * Holds the routing screen's state as flows: the chosen start and destination, an optional tour
 * detail, and the loading, result or error state of the trip durations. Start and destination are
 * merged into one RoutingPoints flow. Durations are fetched through the connections repository on
 * the IO dispatcher and written back on the main thread. Only the newest request counts, because
 * each refresh cancels the one before. Once a result is shown, later loading or error states do
 * not replace it. The last requested route is remembered so that swapPoints can ask for the
 * reverse trip.
 */
package routing

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.extensions.toEpsg4326Coord
import app.retrofit.cron.ResourceState
import app.services.ApiServices
import ch.admin.swisstopo.app.shared.database.TourDetail
import app.tour.sections.RoutingSummaryViewState
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import routing.publictransport.RoutingPoint
import api.ViadiResult as Resource

class RoutingViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ApiServices(application.applicationContext).connectionsModule

    private val tourDetailState = MutableStateFlow<TourDetail?>(null)
    val tourDetailFlow : StateFlow<TourDetail?> = tourDetailState.asStateFlow()

    private val startPointState = MutableStateFlow<RoutingPoint>(RoutingPoint.CurrentLocation)
    val startPointFlow : StateFlow<RoutingPoint> = startPointState.asStateFlow()

    private val destinationState = MutableStateFlow<RoutingPoint?>(null)
    val destinationFlow : StateFlow<RoutingPoint?> = destinationState.asStateFlow()

    /**
     * Collected eagerly from creation, so the value stays current even with no subscribers. The
     * initial value mirrors the defaults of the two source flows.
     */
    val routingPoints : StateFlow<RoutingPoints> =
        combine(startPointState, destinationState) { startPoint, destination -> RoutingPoints(startPoint, destination) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, RoutingPoints(RoutingPoint.CurrentLocation, null))

    /**
     * Starts as Loading, so observers see loading until showSummary or a fetch sets something
     * else.
     */
    private val durationsState =
        MutableStateFlow<ResourceState<RoutingSummaryViewState>>(ResourceState.Loading)
    val durationsFlow : StateFlow<ResourceState<RoutingSummaryViewState>> = durationsState.asStateFlow()

    private var refreshJob: Job? = null
    /** The start and destination of the last durations asked. */
    var lastRoute: Pair<Location, Location>? = null
        private set

    /**
     * Sets the destination only when none exists yet, so a destination chosen earlier is never
     * overwritten.
     */
    fun setDestinationIfEmpty(coord: Lv95Coordinate, name: String) {
        if (destinationState.value == null)
            destinationState.value = RoutingPoint.Custom(coord, name)
    }

    fun showSummary(summaryViewState: RoutingSummaryViewState?) {
        // A summary passed in is used only as the first result. It is ignored when null or once
        // any result is present.
        if (summaryViewState == null || durationsState.value is ResourceState.Result)
            return

        durationsState.value = ResourceState.Result(summaryViewState)
    }

    fun routeToCoordinate(currentLocation: Location, destination: Lv95Coordinate) {
        val destinationWgs84 = destination.toEpsg4326Coord()
        // The Location has an empty provider name. Only latitude and longitude are filled, taken
        // from the y and x of the converted coordinate.
        val destinationLocation = Location("")
        destinationLocation.latitude = destinationWgs84.y
        destinationLocation.longitude = destinationWgs84.x
        refreshAllDurations(currentLocation, destinationLocation)
    }

    fun refreshAllDurations(currentLocation: Location, destination: Location) {
        refreshJob?.cancel()
        lastRoute = currentLocation to destination

        // Keeps a shown result on screen during a refresh instead of falling back to Loading.
        if (durationsState.value !is ResourceState.Result)
            durationsState.value = ResourceState.Loading

        refreshJob = viewModelScope.launch(Dispatchers.IO) {
            // Cancellation is checked before and after the network call, so a superseded request
            // never publishes its answer.
            if (!isActive)
                return@launch

            val durationsResponse =
                repository.getDurations(currentLocation.latitude, currentLocation.longitude, destination.latitude, destination.longitude)

            if (!isActive)
                return@launch

            withContext(Dispatchers.Main) {
                when (durationsResponse) {
                    is Resource.Success -> {
                        durationsState.value =
                            ResourceState.Result(
                                RoutingSummaryViewState.create(durationsResponse.data)
                            )
                    }
                    is Resource.Error -> {
                        // An error appears only while no result exists. Its retry action repeats
                        // the same request with the same two locations.
                        if (durationsState.value !is ResourceState.Result) {
                            durationsState.value =
                                ResourceState.Error(Exception(durationsResponse.message)) {
                                    refreshAllDurations(currentLocation, destination)
                                }
                        }
                    }
                }
            }
        }
    }

    fun setStartPoint(startPoint: RoutingPoint) {
        startPointState.value = startPoint
    }

    fun setDestination(destination: RoutingPoint) {
        destinationState.value = destination
    }

    /** Start and destination change places, durations asked the new way; a missing destination leaves both. */
    fun swapPoints() {
        val destination = destinationState.value ?: return
        destinationState.value = startPointState.value
        startPointState.value = destination
        // Reverses the locations of lastRoute, not the routing points. If no durations were
        // requested yet, nothing is fetched.
        lastRoute?.let { (start, end) -> refreshAllDurations(end, start) }
    }

    fun setTourDetail(tourDetail: TourDetail?) {
        tourDetailState.value = tourDetail
    }
}
