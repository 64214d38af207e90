/*
 * Posts event batches through a Retrofit client whose OkHttp layer stamps the given User-Agent on
 * each request and whose Moshi converter serializes the body. sendBatch runs the call on the IO
 * dispatcher.
 */
package app.analytics.network

import ch.ubique.android.telmeto.models.EventBatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.create

class EventRepository(baseUrl: String, userAgent: String) {
    private val client = OkHttpClient.Builder()
        .addInterceptor(UserAgentInterceptor(userAgent))
        .build()

    private val retrofit = Retrofit.Builder()
        .client(client)
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create())
        .build()

    private val api = retrofit.create<EventApi>()

    suspend fun sendBatch(batch: EventBatch) {
        withContext(Dispatchers.IO) {
            val response = api.postEvent(batch)
            // Because the API returns a Response, error statuses do not throw on their own; this
            // turns any non-2xx status into an HttpException for the caller.
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
        }
    }
}
