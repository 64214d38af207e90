/*
 * Declares the two GET endpoints that Retrofit turns into the proxy used by
 * MapPoiServiceController, with each parameter sent as a URL query parameter.
 */
package app.poi.service

import ch.admin.swisstopo.net.model.search.SearchResultEntry
import ch.admin.swisstopo.poi.data.PoiDetails
import retrofit2.http.GET
import retrofit2.http.Query

interface PoiService {

    @GET(value = "v1/search/poi")
    suspend fun searchPoi(@Query("poiClass") poiClass: String?, @Query("poiSubClass") poiSubClass: String?, @Query("east") east: Double, @Query("north") north: Double): SearchResultEntry

    /**
     * Retrofit leaves null arguments out of the query string rather than sending them as empty
     * values.
     */
    @GET(value = "v1/map/poi")
    suspend fun getPoiDetails(@Query("landmarkId") landmarkId: String?, @Query("poiClass") poiClass: String?, @Query("poiSubClass") poiSubClass: String?, @Query("apiId") apiId: String?, @Query("weatherId") weatherId: Int?): PoiDetails
}
