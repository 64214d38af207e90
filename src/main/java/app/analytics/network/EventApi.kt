/*
 * Declares the Retrofit call that posts one EventBatch as the request body to v1/event.
 */
package app.analytics.network

import ch.ubique.android.telmeto.models.EventBatch
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface EventApi {
    @POST("v1/event")
    suspend fun postEvent(@Body batch: EventBatch): Response<Unit>
}
