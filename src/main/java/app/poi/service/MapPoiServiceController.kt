/*
 * Builds one Retrofit client for the point-of-interest backend and offers two suspend calls: one
 * fetches a point's details, the other searches for a point by class and coordinates. The
 * constructor assembles an OkHttp client with four interceptors, a Moshi instance with a geometry
 * adapter, and the Retrofit proxy. Both public methods then pass their arguments unchanged to that
 * proxy on the IO dispatcher. Instances are only created through the companion, which passes the
 * private constructor to SingletonHolder.
 */
package app.poi.service

import android.content.Context
import ch.admin.swisstopo.net.model.search.SearchResultEntry
import ch.admin.swisstopo.net.model.search.SearchResultGeometry
import ch.admin.swisstopo.poi.data.PoiDetails
import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import support.SingletonHolder
import app.util2.UserAgent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import location.CacheProvider
import location.ErrorInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class MapPoiServiceController private constructor(context: Context) {

    private val api: PoiService

    init {
        // OkHttp runs application interceptors in the order they are added, so each request passes
        // through language, cache, error and user-agent handling in that sequence.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(AcceptLanguageInterceptor())
            .addInterceptor(CacheProvider.getInstance(context))
            .addInterceptor(ErrorInterceptor())
            .addInterceptor(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
            .build()

        val moshi: Moshi = Moshi.Builder()
            .add(SearchResultGeometry.typeAdapter)
            .build()

        api = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl("https://app-prod-ws.swisstopo-app.ch")
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(PoiService::class.java)
    }

    suspend fun getPoiDetails(landmarkId: String?, poiClass: String?, poiSubClass: String?, apiId: String?, weatherId: Int?): PoiDetails {
        // The network call runs on the IO dispatcher and the result is returned to the caller's
        // context; failures, including Retrofit's HTTP errors, are thrown to the caller.
        return withContext(Dispatchers.IO) {
            api.getPoiDetails(landmarkId, poiClass, poiSubClass, apiId, weatherId)
        }
    }

    suspend fun searchPoi(poiClass: String?, poiSubClass: String?, east: Double, north: Double): SearchResultEntry {
        return withContext(Dispatchers.IO) {
            api.searchPoi(poiClass, poiSubClass, east, north)
        }
    }

    companion object : SingletonHolder<MapPoiServiceController, Context>(::MapPoiServiceController)
}
