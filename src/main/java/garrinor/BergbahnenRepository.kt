package garrinor

import android.content.Context
import app.retrofit.cron.DelegatingStateFlow
import app.retrofit.cron.ResourceState
import app.retrofit.cron.retrofitStateFlow
import ch.admin.swisstopo.garrinor.data.GarrinorStatusList
import garrinor.network.GarrinorServiceController
import support.SingletonHolder

/**
 * Cable-car (Garrinor) status: one state flow per process, loaded through
 * GarrinorServiceController (cached answer first, then the network) and refreshed while collected.
 */
class BergbahnenRepository private constructor(context: Context) {

    private val controller = GarrinorServiceController.getInstance(context.applicationContext)

    @get:JvmName("getSharedStatus")
    val status: DelegatingStateFlow<ResourceState<GarrinorStatusList>> by lazy { getStatus() }

    /** A new state flow over the status endpoint; the Cache-Control header is picked per load. */
    fun getStatus(): DelegatingStateFlow<ResourceState<GarrinorStatusList>> =
        retrofitStateFlow(refreshInterval = REFRESH_INTERVAL_MILLIS) { cacheControl ->
            controller.getBergbahnenStatus(cacheControl ?: "max-age=0")
        }

    companion object : SingletonHolder<BergbahnenRepository, Context>(::BergbahnenRepository) {
        private const val REFRESH_INTERVAL_MILLIS = 5 * 60 * 1000L

        fun getApi(context: Context): BergbahnenRepository = getInstance(context)
    }
}
