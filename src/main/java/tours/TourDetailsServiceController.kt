/*
 * Builds a Retrofit client for ShareLinksApi on OkHttp with language, cache, error and user-agent
 * interceptors, and exposes one suspend call that fetches share link URLs. The constructor is
 * private, so outside code gets instances only through the companion, which extends SettingsKey
 * with the constructor reference and takes a Context.
 */
package tours

import android.content.Context
import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import app.util2.UserAgent
import okhttp3.OkHttpClient
import kotlinx.coroutines.coroutineScope
import location.CacheProvider
import location.ErrorInterceptor
import support.SingletonHolder as SettingsKey
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class TourDetailsServiceController private constructor(context: Context) {

    companion object : SettingsKey<TourDetailsServiceController, Context>(::TourDetailsServiceController)

    /**
     * OkHttp runs application interceptors in the order added for requests and in reverse for
     * responses, so reordering these changes which sees what.
     */
    private val service: ShareLinksApi = Retrofit.Builder()
        .client(
            OkHttpClient.Builder()
                .addInterceptor(AcceptLanguageInterceptor())
                .addInterceptor(CacheProvider.getInstance(context))
                .addInterceptor(ErrorInterceptor())
                .addInterceptor(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
                .build()
        )
        .baseUrl("https://api.tours.example")
        .addConverterFactory(MoshiConverterFactory.create())
        .build()
        .create(ShareLinksApi::class.java)

    suspend fun getShareLinkUrls() = coroutineScope {
        service.fetchShareLinkUrls()
    }

}
