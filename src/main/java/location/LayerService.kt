/*
 * Retrofit declarations for layer data: the last-updates list, either blocking or suspending, and
 * a legend lookup.
 */
package location

import ch.admin.swisstopo.net.model.LayerLegendResponse
import ch.admin.swisstopo.net.model.offlinemaps.LayerUpdateInfo

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface LayerService {
    /**
     * The relative path resolves against the base URL, whereas "/v1/..." paths start at the host
     * root.
     */
    @GET("v2/layer/lastUpdates")
    fun getLastUpdates(): Call<List<LayerUpdateInfo>>

    /**
     * Retrofit leaves out the header when cacheControl is null.
     */
    @GET("v2/layer/lastUpdates")
    suspend fun fetchLastUpdates(
        @Header("Cache-Control") cacheControl: String?
    ): Response<List<LayerUpdateInfo>>

    /**
     * Null query values are left out of the URL.
     */
    @GET("/v1/layer/legend")
    suspend fun fetchLegend(
        @Query("layerBodId") layerIds: String?,
        @Query("lastUpdateLayerId") lastUpdateLayerId: String?
    ): LayerLegendResponse
}
