/*
 * Builds the same interceptor chain as ApiClient for LayerService and offers three ways to reach
 * it. A state flow of last updates is built by retrofitStateFlow. getLayerUpdates is a blocking
 * fetch that returns null on any failure. fetchLegend is a suspend call that lets its errors
 * propagate. The companion gives SingletonHolder a factory that constructs the controller from a
 * Context.
 */
package location

import android.content.Context

import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import app.retrofit.cron.DelegatingStateFlow
import app.retrofit.cron.ResourceState
import app.retrofit.cron.retrofitStateFlow
import support.SingletonHolder as SettingsKey
import app.util2.UserAgent

import ch.admin.swisstopo.net.model.offlinemaps.LayerUpdateInfo

import okhttp3.OkHttpClient

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class LayerServiceController(context: Context) {

    companion object : SettingsKey<LayerServiceController, Context>({ context -> LayerServiceController(context) })

    private val service: LayerService
    val lastUpdates: DelegatingStateFlow<ResourceState<List<LayerUpdateInfo>>>

    init {
        val httpClient = OkHttpClient.Builder()
                .addInterceptor(interceptor = AcceptLanguageInterceptor())
                .addInterceptor(interceptor = CacheProvider[context])
                .addInterceptor(ErrorInterceptor())
                .addInterceptor(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
                .build()

        service = Retrofit.Builder()
                .client(httpClient)
                .baseUrl("https://api.example")
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(LayerService::class.java)

        // Whatever argument retrofitStateFlow passes to the lambda is forwarded as the
        // Cache-Control header.
        lastUpdates = retrofitStateFlow { service.fetchLastUpdates(it) }
    }

    /**
     * Blocks the calling thread. Android rejects network calls on the main thread, and that
     * rejection is caught below.
     */
    fun getLayerUpdates() = try {
        val response = service.getLastUpdates().execute()
        if (response.isSuccessful) {
            response.body()
        } else {
            // Turns a non-2xx status into an exception so that the catch below handles it like a
            // network or ServerException failure.
            throw HttpException(response)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Any failure yields null, and so does a successful response with an empty body.
        null
    }

    /**
     * Unlike getLayerUpdates, this call throws on failure.
     */
    suspend fun fetchLegend(layerIds: String?, lastUpdateLayerId: String?) =
        service.fetchLegend(layerIds, lastUpdateLayerId)
}
