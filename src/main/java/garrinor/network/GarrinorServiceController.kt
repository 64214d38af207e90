/*
 * Builds one Retrofit client for the Garrinor status endpoint and offers a single suspend call
 * that fetches the status list on the IO dispatcher. The OkHttp client and the service are created
 * once in the constructor. The constructor is private, so other code can get an instance only
 * through the companion's SingletonHolder.
 */
package garrinor.network

import android.content.Context
import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import app.util2.UserAgent
import okhttp3.OkHttpClient
import kotlinx.coroutines.withContext
import location.CacheProvider
import location.ErrorInterceptor
import kotlinx.coroutines.Dispatchers
import support.SingletonHolder
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal class GarrinorServiceController private constructor(context: Context) {
    private val apiService: GarrinorStatusService

    init {
        // OkHttp runs application interceptors on each request in the order they are added here:
        // language, cache handling, error handling, then user agent.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(AcceptLanguageInterceptor())
            .addInterceptor(CacheProvider.getInstance(context))
            .addInterceptor(ErrorInterceptor())
            .addInterceptor(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
            .build()

        apiService = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl("https://app-prod-ws.example")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(GarrinorStatusService::class.java)
    }

    /**
     * The caller chooses the Cache-Control value on each call. A non-success HTTP status comes
     * back inside the Response rather than as an exception.
     */
    suspend fun getBergbahnenStatus(cacheControl: String) =
        withContext(Dispatchers.IO) { apiService.getStatus(cacheControl) }

    companion object : SingletonHolder<GarrinorServiceController, Context>(::GarrinorServiceController)
}
