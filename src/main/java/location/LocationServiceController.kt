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
import dk.e0_2
import kotlinx.coroutines.coroutineScope
import rf.u_2
import xk.y_2
import yk.a_2

/**
 * The companion passes this constructor to SettingsKey as its factory. One client carries the
 * language, cache, error and user-agent interceptors for both services.
 */
class LocationServiceController(context: Context) {

    companion object : SettingsKey<LocationServiceController, Context>(::LocationServiceController)

    private val locationService: LocationService

    private val searchService: LocationService

    init {
        // One HTTP client is shared by both services
        val client = e0_2.a_2()
            .a(AcceptLanguageInterceptor())
            .a(CacheProvider.createCache(context))
            .a(ErrorInterceptor())
            .a(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
            .run { c() }

        locationService = y_2.b_2()
            .f(client)
            .c("https://app-prod-ws.mapservice.example")
            .a(a_2.f())
            .d()
            .b(LocationService::class.java)

        // This uses the same service interface as locationService but a different host, and its
        // converter adds the SearchResultGeometry JSON adapters. Search calls must therefore go
        // through searchService.
        searchService = y_2.b_2()
            .f(client)
            .c("https://search-prod.mapservice.example")
            .a(
                u_2.b_2()
                    .c(SearchResultGeometry.jsonAdapterFactory())
                    .d()
                    .run { a_2.g(this) })
            .d()
            .run { b(LocationService::class.java) }
    }

    suspend fun getAltitude(easting: Double, northing: Double): Altitude {
        return coroutineScope { locationService.fetchAltitude(easting, northing) }
    }

    suspend fun getClosestLocation(easting: Double, northing: Double, searchRadius: Int?): Location {
        return coroutineScope { locationService.fetchClosestLocation(easting, northing, searchRadius) }
    }

    /**
     * A null searchRadius is passed through unchanged. The limit defaults to 20 results.
     */
    suspend fun closeBy(easting: Double, northing: Double, query: String, searchRadius: Int?, limit: Int = 20): SearchResultOverview {
        return coroutineScope { searchService.searchLocations(easting, northing, query, searchRadius, limit) }
    }
}
