/*
 * Builds one Retrofit client for the search endpoints and passes its two calls through as suspend
 * functions. Instances come through the companion, which hands the private constructor to
 * SettingsKey; the Context it receives is used only while building the HTTP client.
 */
package search

import android.content.Context
import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import app.util2.UserAgent
import ch.admin.swisstopo.net.model.search.SearchResultGeometry
import com.squareup.moshi.Moshi
import location.CacheProvider
import location.ErrorInterceptor
import support.SingletonHolder as SettingsKey
import kotlinx.coroutines.coroutineScope
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class SearchService private constructor(context: Context) {

    companion object : SettingsKey<SearchService, Context>(::SearchService)

    /**
     * OkHttp runs application interceptors in the order they are added, so each request passes
     * through them top to bottom. The extra Moshi adapter lets SearchResultGeometry values in
     * responses be parsed.
     */
    private val api: SearchApi = Retrofit.Builder()
        .client(
            OkHttpClient
                .Builder()
                .addInterceptor(AcceptLanguageInterceptor())
                .addInterceptor(CacheProvider[context])
                .addInterceptor(ErrorInterceptor())
                .addInterceptor(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
                .build()
        )
        .baseUrl("https://search-prod.mapapp.example")
                .addConverterFactory(
                        MoshiConverterFactory.create(
                                Moshi.Builder()
                                        .add(SearchResultGeometry.typeAdapter)
                                        .build()
                        )
                )
        .build()
        .create(SearchApi::class.java)

    /**
     * coroutineScope only wraps the single call, so its result or exception reaches the caller
     * unchanged.
     */
    suspend fun search(query: String, latitude: Double?, longitude: Double?) = coroutineScope {
        api.search(query, latitude, longitude)
    }

    suspend fun getItem(identifier: String) = coroutineScope {
        api.getItem(identifier)
    }
}
