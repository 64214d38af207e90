/*
 * Declares the config GET request.
 */
package location

import ch.admin.swisstopo.net.model.Config

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface ConfigService {

    /**
     * The platform query is fixed in the path. Each call adds the Cache-Control header and the
     * version values, and the raw Response is returned.
     */
    @GET("/v1/config?platform=android")
    suspend fun fetchConfig(
        @Header("Cache-Control") cacheControl: String,
        @Query("appversion") appVersion: String,
        @Query("osversion") osVersion: String,
        @Query("buildnr") buildTimestamp: String
    ): Response<Config>
}
