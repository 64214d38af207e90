/*
 * Loads a trip's details and follows its vehicle live. updateVehicle passes the id to
 * TripRepository, which loads the trip into tripDetailState. It also starts a realtime job whose
 * updates land in realtimeVehicle for the screen to observe.
 */
package app.publictransport

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.realtime.RealtimeState
import app.departures.TripRepository
import app.services.ApiServices
import app.realtime2.RealtimeVehicle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

class TripDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val dataSource: ApiServices = ApiServices(application.applicationContext)
    private val vehicleTracker = TripRepository(dataSource.connectionsModule, viewModelScope)
    private val realtimeRepository = dataSource.realtimeRepository

    val tripDetailState = vehicleTracker.details

    private val realtimeVehicleMutable = MutableStateFlow<RealtimeVehicle?>(null)
    val realtimeVehicle = realtimeVehicleMutable.asStateFlow()

    private var loadJob: Job? = null

    /**
     * Cancels any earlier tracking job and clears the old vehicle first, so a new id never briefly
     * shows the previous vehicle.
     */
    private fun loadRealtimeVehicle(vehicleId: String) {
        loadJob?.cancel()
        realtimeVehicleMutable.value = null
        loadJob = viewModelScope.launch {
            try {
                val vehicles = realtimeRepository.getVehiclesRouteInformation(listOf(vehicleId))
                val trackerToken = realtimeRepository.trackVehicles(vehicles, 1.seconds.inWholeMilliseconds, viewModelScope)
                // collectLatest drops the handling of an older update as soon as a newer one
                // arrives. Collection runs until loadJob is cancelled or the flow ends.
                trackerToken.downstream.collectLatest {
                    if (it is RealtimeState.RealtimeUpdate) {
                        // Only the first vehicle of the update is kept. An update without
                        // vehicles (the first one comes before the tracking data) is skipped.
                        it.vehicles.firstOrNull()?.let { vehicle -> realtimeVehicleMutable.value = vehicle }
                    }
                }
            } catch (e: Exception) {
                // Any failure in the lookup or the tracking ends this job after the stack trace is
                // printed. realtimeVehicle then keeps its last value, which is null if no update
                // arrived.
                e.printStackTrace()
            }
        }
    }

    fun updateVehicle(vehicleId: String) {
        // The id is set before loading, so the trip details are fetched for this vehicle.
        vehicleTracker.setVehicleId(vehicleId)
        vehicleTracker.loadTripDetails()
        loadRealtimeVehicle(vehicleId)
    }
}
