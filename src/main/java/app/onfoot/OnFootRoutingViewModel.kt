/*
 * Loads a walking route between two locations through the connections service and publishes it as
 * a state flow that is loading, an error or a result, next to a separately set progress value
 * clamped to 0..1. Each call to loadFootpath resets both flows, cancels any earlier load and runs
 * the request on a background dispatcher. The result is converted to a TourDetail and posted on
 * the main thread, and error states carry a retry that restarts the same load.
 */
package app.onfoot

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.extensions.toTourDetail
import api.ViadiResult as ApiResult
import app.retrofit.cron.ResourceState
import app.services.ApiServices
import app.storage.AppPreferences
import ch.admin.swisstopo.app.shared.database.TourDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class OnFootRoutingViewModel(application: Application) : AndroidViewModel(application) {

    private val context = application.applicationContext
    private val repository = ApiServices(context).connectionsModule
    private val database = AppPreferences.get(context)

    val isDatabaseReady: Boolean get() = database.isMetricMode

    /**
     * Starts as Loading, so collectors see a loading state before the first loadFootpath call.
     */
    private val mutableTourDetail = MutableStateFlow<ResourceState<TourDetail>>(ResourceState.Loading)
    val tourDetail: StateFlow<ResourceState<TourDetail>> = mutableTourDetail.asStateFlow()

    /**
     * null means no progress is known; it is reset to null at the start of every load.
     */
    private val mutableProgress = MutableStateFlow<Double?>(null)
    val progress: StateFlow<Double?> = mutableProgress.asStateFlow()

    private var loadJob: Job? = null

    @Synchronized
    fun loadFootpath(from: Location, to: Location) {
        mutableTourDetail.value = ResourceState.Loading
        mutableProgress.value = null
        // Cancelling the earlier job keeps an older, slower request from replacing the state of
        // this newer one.
        loadJob?.cancel()

        loadJob = viewModelScope.launch(Dispatchers.Default) {
            if (!isActive) return@launch

            val apiResult = repository.getFootpathConnection(
                from.latitude,
                from.longitude,
                to.latitude,
                to.longitude
            )
            val section = apiResult.getOrNull()
            val tourDetail = section?.toTourDetail()
            // Checked again after the request, since a newer load may have cancelled this job
            // while it was waiting.
            if (!isActive) return@launch

            withContext(Dispatchers.Main) {
                mutableTourDetail.value = when (apiResult) {
                    // Retrying reloads the same route
                    is ApiResult.Error -> ResourceState.Error(
                        exception = Exception(apiResult.message),
                        retry = { loadFootpath(from, to) }
                    )
                    is ApiResult.Success -> ResourceState.Result(tourDetail!!)
                }
            }
        }
    }

    fun setProgress(progress: Double?) {
        // null stays null and other values are clamped, so 1.3 becomes 1.0 and -0.2 becomes 0.0.
        mutableProgress.value = progress?.let { progress.coerceIn(0.0, 1.0) }
    }
}
