/*
 * Retrofit endpoint that fetches route information for several vehicles, sending all their ids in
 * the vehicleIds query.
 */
package app.realtime

import ch.ubique.priratec.sdk.realtime.model.VehicleRouteInformation
import retrofit2.http.GET
import retrofit2.http.Query

interface VehicleRouteApi {
    @GET("v1/polyline/map")
    suspend fun fetchRoutes(@Query("vehicleIds") vehicleIds: List<String>): List<VehicleRouteInformation>
}
