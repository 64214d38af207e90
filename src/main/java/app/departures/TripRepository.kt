/*
 * Loads details for one trip in the given coroutine scope and publishes them as a resource state,
 * starting at Loading. A trip id selects the direct trip-details lookup; without one, the vehicle
 * id set through setVehicleId is used instead. Running loads are tracked per id, so a repeated
 * request for the same id is ignored while one is active. Every error state carries a retry action
 * that reruns the load.
 */
package app.departures

import api.ViadiResult as ApiResult
import app.retrofit.cron.ResourceState
import ch.ubique.priratec.sdk.core.model.DepartureSection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import transport.ConnectionsModule

/**
 * Repository which loads metadata about the trips of the departures
 */
class TripRepository(
    private val connectionsModule: ConnectionsModule,
    private val coroutineScope: CoroutineScope,
    initialTripId: String? = null,
) {
    private val tripId = MutableStateFlow(initialTripId)
    /**
     * Both ids start from initialTripId, so the vehicle id only matters when that is null and
     * setVehicleId is called before loading.
     */
    private val vehicleId = MutableStateFlow(initialTripId)

    private var loadingJobs: MutableMap<String, Job> = mutableMapOf()

    private val detailsState: MutableStateFlow<ResourceState<DepartureSection>> =
        MutableStateFlow(ResourceState.Loading)
    val details: StateFlow<ResourceState<DepartureSection>> = detailsState.asStateFlow()

    fun loadTripDetails() {
        // With transit Id we can retrieve the details directly, if we don't have one, we need to load the trip from the vehicleId
        val transitId = tripId.value
        val detailsId =
            transitId ?: vehicleId.value
                ?: throw IllegalArgumentException("Tried loading trip details without a tripId or a vehicleId set")
        // An active job for the same id means a load is already running; a finished job is removed
        // in finally, so a later call starts fresh.
        val job = loadingJobs[detailsId]
        if (job?.isActive == true) {
            return
        }
        loadingJobs[detailsId] = coroutineScope.launch {
            detailsState.value = ResourceState.Loading
            try {
                when (val response = if (transitId != null) connectionsModule.getTripDetails(detailsId) else connectionsModule.getTripDetailsForVehicle(detailsId)) {
                    is ApiResult.Success -> {
                        detailsState.value = ResourceState.Result(response.data)
                    }

                    is ApiResult.Error -> {
                        detailsState.value = ResourceState.Error(response.exception) {
                            loadTripDetails()
                        }
                    }
                }
            } catch (e: Exception) {
                detailsState.value = ResourceState.Error(e) { loadTripDetails() }
            } finally {
                loadingJobs.remove(detailsId)
            }
        }
    }

    fun setVehicleId(vehicleId: String) {
        this.vehicleId.value = vehicleId
    }
}
