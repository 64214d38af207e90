/*
 * Entry point for realtime vehicle data. One-off route lookups go to a geofenced repository, and
 * route information becomes a live tracking stream through a trip repository. Both repositories
 * are created lazily on first use and share the same SDK, dispatchers and WebSocket listener
 * wrapper. trackVehicles takes the same VehicleRouteInformation type that
 * getVehiclesRouteInformation returns, plus the scope that owns the resulting stream.
 */
package app.realtime

import app.realtime.util.WebSocketListenerWrapper
import app.realtime2.RealtimeVehicle
import priratec.sdk.PriratecSdk as CoreSdk
import ch.ubique.priratec.sdk.realtime.model.VehicleRouteInformation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class RealtimeRepository(
    coreSdk: CoreSdk,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val processDispatcher: CoroutineDispatcher = Dispatchers.Default,
    websocketListenerWrapper: WebSocketListenerWrapper = WebSocketListenerWrapper()
) {
    private val geofencedRepository by lazy {
        RealtimeGeofencedRepository(
            coreSdk = coreSdk,
            ioDispatcher = ioDispatcher,
            processDispatcher = processDispatcher,
            webSocketListenerWrapper = websocketListenerWrapper
        )
    }
    private val tripRepository by lazy {
        RealtimeTripRepository(
            coreSdk = coreSdk,
            processDispatcher = processDispatcher,
            webSocketListenerWrapper = websocketListenerWrapper
        )
    }

    private val coroutineScope by lazy { CoroutineScope(SupervisorJob()) }

    suspend fun getVehiclesRouteInformation(vehicleIds: List<String>): List<VehicleRouteInformation> {
        return geofencedRepository.getVehiclesRouteInformation(vehicleIds)
    }

    /**
     * Tracking of the information about a set of vehicles.
     */
    fun trackVehicles(
        vehicles: List<VehicleRouteInformation>,
        updateIntervalMillis: Long,
        coroutineScope: CoroutineScope
    ): TrackingStream<RealtimeVehicle> {
        // Both checks throw IllegalArgumentException before the trip repository is touched. The
        // interval must be positive because it paces the ticker that drives each recalculation of
        // vehicle positions.
        require(vehicles.isNotEmpty()) { "Must specify one or more vehicles" }
        require(updateIntervalMillis > 0)

        return tripRepository.vehicleSpecificExtrapolatedRealtimeUpdates(vehicles, updateIntervalMillis, coroutineScope)
    }
}
