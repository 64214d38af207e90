/*
 * Retrofit endpoints for departures: one builds its query from parameters, leaving a null
 * filterTUs out of the URL, and the other fetches a ready-made relative URL.
 */
package departures

import ch.ubique.priratec.sdk.departures.DeparturesResponse
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

internal interface DeparturesApi {

    @GET("v1/departures")
    suspend fun getDepartures(
        @Query("from") from: String,
        @Query("time") time: Long,
        @Query("includePolylines") includePolylines: Boolean,
        @Query("filterTU") filterTUs: String?
    ): DeparturesResponse

    @GET
    suspend fun getDeparturesByUrl(@Url url: String): DeparturesResponse
}
