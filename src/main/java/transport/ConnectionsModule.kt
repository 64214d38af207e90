/*
 * Exposes connection, duration, footpath and trip-detail lookups as suspend functions over one
 * connection service built from the core SDK. Each function switches to the injected dispatcher,
 * maps its arguments onto the service's parameter names, and runs a single service call inside
 * coreSdk.requestWithErrorParsing, which yields the ApiResponse. The only shared state is the
 * service instance created at construction, and the functions need no call order.
 */
package transport

import ch.ubique.priratec.sdk.core.model.ConnectionResult
import ch.ubique.priratec.sdk.core.model.DepartureSection
import ch.ubique.priratec.sdk.core.model.DurationByTypeResponse
import ch.ubique.priratec.sdk.core.model.Section
import connections.ConnectionService as ConnectionApi
import priratec.sdk.PriratecSdk as CoreSdk
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import api.ViadiResult as ApiResponse

/**
 * The dispatcher defaults to Dispatchers.IO, and every request runs on it through withContext, so
 * a test can pass its own dispatcher.
 */
class ConnectionsModule(private val coreSdk: CoreSdk, private val dispatcher: CoroutineDispatcher = Dispatchers.IO) {

    /**
     * Created once per module and reused by every function below.
     */
    private val api = coreSdk.createService(ConnectionApi::class.java)

    suspend fun getConnections(
        from: String? = null,
        to: String? = null,
        fromLatitude: Double? = null,
        fromLongitude: Double? = null,
        via: String? = null,
        viaLatitude: Double? = null,
        viaLongitude: Double? = null,
        destination: String? = null,
        destinationLatitude: Double? = null,
        destinationLongitude: Double? = null,
        date: Long? = null,
        isArrival: Boolean? = null,
        walkingAllowed: Boolean? = null,
        maxTransfers: Int? = null,
        publicTransportOnly: Boolean? = null,
        bikeAllowed: Boolean? = null,
        carAllowed: Boolean? = null,
        ridesharing: Boolean? = null,
        hasWheelchair: Boolean? = null,
        withDetails: Boolean? = null,
        withPolyline: Boolean? = null,
    ): ApiResponse<ConnectionResult> {
        return withContext(dispatcher) {
            coreSdk.requestWithErrorParsing {
                // Argument mapping: destination wins over to, so to="A" with destination="B" sends
                // "B". The service takes a departure flag, so isArrival=true sends
                // departure=false, and null stays null. publicTransportOnly=true sends
                // showMultimodalOnlyConnections=false. withDetails sets returnElevationProfile.
                // The trailing !! turns a null service result into a NullPointerException inside
                // the wrapper's block.
                api.getConnection(
                    from = from,
                    fromVehicleId = null,
                    fromLat = fromLatitude,
                    fromLon = fromLongitude,
                    to = destination ?: to,
                    toLat = destinationLatitude,
                    toLon = destinationLongitude,
                    via = via,
                    viaLat = viaLatitude,
                    viaLon = viaLongitude,
                    time = date,
                    departure = isArrival?.not(),
                    sortByDeparture = null,
                    minNumberOfConnections = null,
                    showComfortableConnections = null,
                    showMultimodalOnlyConnections = publicTransportOnly?.not(),
                    useMultimodalConnections = walkingAllowed,
                    useSprinterConnections = null,
                    useShipRoundTripConnections = null,
                    returnPolyline = withPolyline,
                    returnElevationProfile = withDetails,
                )!!
            }
        }
    }

    suspend fun getConnectionsV1(connectionId: String): ApiResponse<ConnectionResult> {
        return withContext(dispatcher) {
            // Builds a relative path from the id, so connectionId "abc" requests "v1/abc".
            coreSdk.requestWithErrorParsing { api.getConnectionByUrl("v1/$connectionId")!! }
        }
    }

    suspend fun getDurations(
        fromLatitude: Double,
        fromLongitude: Double,
        toLatitude: Double,
        toLongitude: Double,
    ): ApiResponse<DurationByTypeResponse> {
        return withContext(dispatcher) {
            coreSdk.requestWithErrorParsing {
                // This is the only call here without a !! assertion, so the service result goes to
                // the wrapper as returned.
                api.getDurations(
                    fromLat = fromLatitude,
                    fromLon = fromLongitude,
                    toLat = toLatitude,
                    toLon = toLongitude,
                )
            }
        }
    }

    suspend fun getFootpathConnection(
        fromLatitude: Double,
        fromLongitude: Double,
        toLatitude: Double,
        toLongitude: Double,
    ): ApiResponse<Section> {
        return withContext(dispatcher) {
            coreSdk.requestWithErrorParsing {
                // Asks for a walking section between two coordinate pairs and returns it as a
                // single Section.
                api.getFootpath(
                    fromLat = fromLatitude,
                    fromLon = fromLongitude,
                    toLat = toLatitude,
                    toLon = toLongitude,
                )!!
            }
        }
    }

    suspend fun getTripDetails(tripId: String): ApiResponse<DepartureSection> {
        return withContext(dispatcher) {
            // Looks up a trip by its trip id and yields a DepartureSection.
            coreSdk.requestWithErrorParsing { api.getTripDetailsByTripId(tripId = tripId)!! }
        }
    }

    suspend fun getTripDetailsForVehicle(vehicleId: String): ApiResponse<DepartureSection> {
        return withContext(dispatcher) {
            // Does the same lookup keyed by vehicle id, with the same DepartureSection result
            // type.
            coreSdk.requestWithErrorParsing { api.getTripDetailsByVehicleId(vehicleId = vehicleId)!! }
        }
    }
}
