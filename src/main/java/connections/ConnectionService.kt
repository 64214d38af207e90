/*
 * Declares the Retrofit endpoints for routing data: travel durations between two coordinates,
 * connection searches, trip details and a footpath section. Each call is a suspend function, so it
 * must run in a coroutine. Paths without a leading slash are resolved against the base URL of the
 * Retrofit instance that creates the service, while getConnectionByUrl takes a complete request
 * URL instead of a fixed path.
 */
package connections

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

import ch.ubique.priratec.sdk.core.model.ConnectionResult
import ch.ubique.priratec.sdk.core.model.DepartureSection
import ch.ubique.priratec.sdk.core.model.DurationByTypeResponse
import ch.ubique.priratec.sdk.core.model.Section

interface ConnectionService {

    /**
     * All four coordinates are non-null, so every request carries both endpoints.
     */
    @GET("v1/durations")
    suspend fun getDurations(
        @Query("fromLat") fromLat: Double,
        @Query("fromLon") fromLon: Double,
        @Query("toLat") toLat: Double,
        @Query("toLon") toLon: Double
    ): DurationByTypeResponse

    /**
     * Retrofit leaves out any query parameter whose value is null, so callers pass null for each
     * option they do not set. A place can be given by name or id, by vehicle id, or by
     * coordinates. The returnPolyline argument is sent under the name returnPolylines.
     */
    @GET("v1/connection")
    suspend fun getConnection(
        @Query("from") from: String?,
        @Query("fromVehicleId") fromVehicleId: String?,
        @Query("fromLat") fromLat: Double?,
        @Query("fromLon") fromLon: Double?,
        @Query("to") to: String?,
        @Query("toLat") toLat: Double?,
        @Query("toLon") toLon: Double?,
        @Query("via") via: String?,
        @Query("viaLat") viaLat: Double?,
        @Query("viaLon") viaLon: Double?,
        @Query("time") time: Long?,
        @Query("departure") departure: Boolean?,
        @Query("sortByDeparture") sortByDeparture: Boolean?,
        @Query("minNumberOfConnections") minNumberOfConnections: Int?,
        @Query("showComfortableConnections") showComfortableConnections: Boolean?,
        @Query("showMultimodalOnlyConnections") showMultimodalOnlyConnections: Boolean?,
        @Query("useMultimodalConnections") useMultimodalConnections: Boolean?,
        @Query("useSprinterConnections") useSprinterConnections: Boolean?,
        @Query("useShipRoundTripConnections") useShipRoundTripConnections: Boolean?,
        @Query("returnPolylines") returnPolyline: Boolean?,
        @Query("returnElevationProfile") returnElevationProfile: Boolean?
    ): ConnectionResult?

    @GET
    suspend fun getConnectionByUrl(
        @Url requestUrl: String
    ): ConnectionResult?

    @GET("v1/tripDetails")
    suspend fun getTripDetailsByTripId(
        @Query("tripId") tripId: String
    ): DepartureSection?

    @GET("v1/tripDetails")
    suspend fun getTripDetailsByVehicleId(
        @Query("vehicleId") vehicleId: String
    ): DepartureSection?

    @GET("v1/footpath")
    suspend fun getFootpath(
        @Query("fromLat") fromLat: Double,
        @Query("fromLon") fromLon: Double,
        @Query("toLat") toLat: Double,
        @Query("toLon") toLon: Double
    ): Section?
}
