/*
 * Declares the Retrofit call that fetches augmented-reality points of interest for a
 * comma-separated list of types, sending caller-supplied headers.
 */
package app.network

import ch.admin.swisstopo.augmentedreality.util.models.ArPoi
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface ArPoiService {
    @GET("/v1/poi/getForTypes")
    suspend fun getPoisForTypes(
        @Query("types") types: String,
        @HeaderMap headerMap: Map<String, String>
    ): List<ArPoi>
}
