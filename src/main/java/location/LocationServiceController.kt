/*
 * Fetches altitude, the closest location and nearby search results from two HTTP backends through
 * Retrofit. Construction builds one OkHttp client with language, cache, error and user-agent
 * interceptors, plus two services of the same LocationService interface on different base URLs.
 * Each suspend method delegates to the matching service: the location backend for altitude and
 * closest location, the search backend for nearby queries.
 */
package location

import android.content.Context
import support.SingletonHolder as SettingsKey
import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import app.util2.UserAgent
import ch.admin.swisstopo.net.model.location.Altitude
import ch.admin.swisstopo.net.model.location.Location
import ch.admin.swisstopo.net.model.search.SearchResultGeometry
import ch.admin.swisstopo.net.model.search.SearchResultOverview
import okhttp3.OkHttpClient
import kotlinx.coroutines.coroutineScope
import com.squareup.moshi.Moshi
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class LocationServiceController(context: Context) {

    companion object : SettingsKey<LocationServiceController, Context>(::LocationServiceController)

    private val locationService: LocationService

    private val searchService: LocationService

    /**
     * Application interceptors run in the order added, with the language header first, then
     * caching, error handling and the user agent.
     */
    init {
        // One HTTP client is shared by both services
        val client = OkHttpClient.Builder()
            .addInterceptor(AcceptLanguageInterceptor())
            .addInterceptor(CacheProvider[context])
            .addInterceptor(ErrorInterceptor())
            .addInterceptor(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
            .run { build() }

        // Altitude and closest-location calls use the default Moshi converter.
        locationService = Retrofit.Builder()
            .client(client)
            .baseUrl("https://app-prod-ws.mapservice.example")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(LocationService::class.java)

        // Search uses its own Moshi instance with the SearchResultGeometry adapter, so geometry in
        // search results can be parsed.
        searchService = Retrofit.Builder()
            .client(client)
            .baseUrl("https://search-prod.mapservice.example")
            .addConverterFactory(
                Moshi.Builder()
                    .add(SearchResultGeometry.typeAdapter)
                    .build()
                    .run { MoshiConverterFactory.create(this) })
            .build()
            .run { create(LocationService::class.java) }
    }

    suspend fun getAltitude(easting: Double, northing: Double): Altitude {
        return coroutineScope { locationService.fetchAltitude(easting, northing) }
    }

    /**
     * A null searchRadius is passed through unchanged to the service call.
     */
    suspend fun getClosestLocation(easting: Double, northing: Double, searchRadius: Int?): Location {
        return coroutineScope { locationService.fetchClosestLocation(easting, northing, searchRadius) }
    }

    /**
     * Sends the query with the caller's position to the search backend, passing limit, which
     * defaults to 20.
     */
    suspend fun closeBy(easting: Double, northing: Double, query: String, searchRadius: Int?, limit: Int = 20): SearchResultOverview {
        return coroutineScope { searchService.searchLocations(easting, northing, query, searchRadius, limit) }
    }
}
