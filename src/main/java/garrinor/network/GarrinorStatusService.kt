/*
 * Declares the Retrofit endpoint that loads the Garrinor status list and lets each caller set the
 * Cache-Control request header.
 */
package garrinor.network

import retrofit2.http.GET
import retrofit2.http.Header
import ch.admin.swisstopo.garrinor.data.GarrinorStatusList
import retrofit2.Response

interface GarrinorStatusService {
    @GET("v1/garrinor/status")
    suspend fun getStatus(@Header("Cache-Control") cacheControl: String): Response<GarrinorStatusList>
}
