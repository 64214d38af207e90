/*
 * Uploads shared tours through a Retrofit API that is built once per instance from a Context. The
 * constructor is private, so instances come only through the companion, which extends SettingsKey
 * with the constructor reference. buildApi sets up an OkHttp client with four interceptors and a
 * Moshi converter. uploadTour passes a string to uploadSharing and returns the raw Retrofit
 * Response.
 */
package tours

import android.content.Context
import ch.admin.swisstopo.tours.TourSharingReponse
import okhttp3.OkHttpClient
import location.CacheProvider
import location.ErrorInterceptor
import kotlinx.coroutines.withContext
import support.SingletonHolder as SettingsKey
import app.util2.UserAgent
import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import kotlinx.coroutines.Dispatchers
import retrofit2.Retrofit
import retrofit2.Response
import retrofit2.converter.moshi.MoshiConverterFactory

class TourSharingServiceController private constructor(context: Context) {

    /**
     * Built once in the constructor and reused by every upload.
     */
    private val api = buildApi(context)

    /**
     * The request runs on the context from Dispatchers.IO, so callers need not switch threads
     * themselves.
     */
    suspend fun uploadTour(value: String): Response<TourSharingReponse> = withContext(Dispatchers.IO) {
        api.uploadSharing(value)
    }

    companion object : SettingsKey<TourSharingServiceController, Context>(::TourSharingServiceController) {

        private fun buildApi(context: Context): TourSharingApi {
            // OkHttp runs application interceptors in the order they are added, so each request
            // passes through language, cache, error and user-agent handling in this order.
            val okHttpClient = OkHttpClient.Builder().apply {
                addInterceptor(AcceptLanguageInterceptor())
                addInterceptor(CacheProvider.getInstance(context))
                addInterceptor(ErrorInterceptor())
                addInterceptor(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
            }.build()

            return Retrofit.Builder().client(okHttpClient).baseUrl("https://app-prod-ws.example").addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(TourSharingApi::class.java)
        }
    }
}
