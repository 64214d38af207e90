/*
 * Retrofit call that POSTs a string body for sharing upload and returns the raw response.
 */
package tours

import ch.admin.swisstopo.tours.TourSharingReponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface TourSharingApi {
    @POST("v1/sharing/upload")
    suspend fun uploadSharing(@Body body: String): Response<TourSharingReponse>
}
