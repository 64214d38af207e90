/*
 * Fetches route information for a list of vehicle IDs through a service the core SDK creates from
 * VehicleRouteApi, running the request on the I/O dispatcher.
 */
package app.realtime

import app.realtime.util.WebSocketListenerWrapper
import priratec.sdk.PriratecSdk as CoreSdk
import ch.ubique.priratec.sdk.realtime.model.BoundingBoxFilter
import ch.ubique.priratec.sdk.realtime.model.VehicleRouteInformation
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class RealtimeGeofencedRepository internal constructor(
    coreSdk: CoreSdk,
    private val ioDispatcher: CoroutineDispatcher,
    private val processDispatcher: CoroutineDispatcher,
    private val webSocketListenerWrapper: WebSocketListenerWrapper
) {
    private val vehiclesUrl = endpoints[coreSdk.environment] + "/vehicles/update?all=true"

    private val moshi = Moshi.Builder().build()
    private val boundingBoxFilterAdapter = moshi.adapter(BoundingBoxFilter::class.java)

    private val api = coreSdk.createService(VehicleRouteApi::class.java)

    suspend fun getVehiclesRouteInformation(vehicleIds: List<String>): List<VehicleRouteInformation> {
        return withContext(ioDispatcher) {
            // An empty list is rejected on the I/O dispatcher before any request is made, and the
            // IllegalArgumentException propagates to the suspending caller.
            if (vehicleIds.isEmpty()) {
                throw IllegalArgumentException("Must specify one or more vehicle IDs")
            }
            api.fetchRoutes(vehicleIds = vehicleIds)
        }
    }
}
