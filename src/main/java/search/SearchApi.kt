/*
 * Declares the Retrofit endpoints for free-text search and lookup of one entry by id, both called
 * as suspend functions.
 */
package search

import ch.admin.swisstopo.net.model.search.SearchResultEntry
import ch.admin.swisstopo.net.model.search.SearchResultOverview
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SearchApi {

    @GET("/v1/search")
    suspend fun search(
        @Query("query") query: String,
        @Query("lat") latitude: Double?,
        @Query("lon") longitude: Double?
    ): SearchResultOverview

    @GET("/v1/item/{id}")
    suspend fun getItem(
        @Path("id") id: String
    ): SearchResultEntry?
}
