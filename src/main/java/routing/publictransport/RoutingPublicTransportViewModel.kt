/*
 * Loads public transport connections between two routing points and exposes the results, paging
 * cursors and search time settings to the UI as read-only state flows. A search resolves both
 * points to coordinates and starts a first-page load under the key "main". Its response stores
 * next and previous page ids, which loadMore then uses both as request keys and as arguments for
 * further pages. Each load runs as a coroutine recorded in loadJobs, so repeat requests for the
 * same key are dropped. The search time is kept in three flows: searchState holds draft edits,
 * restoreSearch commits them into lastSearch and initialSearch, and lastSearch is what requests
 * are built from.
 */
package routing.publictransport

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.extensions.toEpsg4326Coord
import app.retrofit.cron.ResourceState
import app.services.ApiServices
import app.tour.sections.PublicTransportConnectionViewState
import ch.ubique.priratec.sdk.core.model.ConnectionResult
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import api.ViadiResult as ApiResult

class RoutingPublicTransportViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * The repository is created once, when the view model is built, from the application context.
     */
    private val connectionRepository = ApiServices(application.applicationContext).connectionsModule

    // Private
    private val loadJobs: MutableMap<String, Job> = ConcurrentHashMap()

    private val mutableLoadState = MutableStateFlow<ResourceState<Unit>>(ResourceState.Loading)
    private val loadState: StateFlow<ResourceState<Unit>> = mutableLoadState.asStateFlow()

    private val connections = MutableStateFlow<List<PublicTransportConnectionViewState>>(emptyList())
    private val connectionsFlow: StateFlow<List<PublicTransportConnectionViewState>> =
        connections.asStateFlow()

    /**
     * Holds only the first page of the latest overriding load, while connections grows as more
     * pages are added.
     */
    private val pageConnections = MutableStateFlow<List<PublicTransportConnectionViewState>>(emptyList())
    private val pageConnectionsFlow: StateFlow<List<PublicTransportConnectionViewState>> =
        pageConnections.asStateFlow()

    private val lastSearch = MutableStateFlow(createDefaultSearch())
    private val lastSearchFlow: StateFlow<TimeAndDate> = lastSearch.asStateFlow()

    private val searchState = MutableStateFlow(createDefaultSearch())
    private val searchStateFlow: StateFlow<TimeAndDate> = searchState.asStateFlow()

    private val initialSearch = MutableStateFlow(createDefaultSearch())
    private val initialSearchFlow: StateFlow<TimeAndDate> = initialSearch.asStateFlow()

    private val loading = MutableStateFlow(false)
    private val loadingFlow: StateFlow<Boolean> = loading.asStateFlow()

    /**
     * Parameters of the last search, used to skip a search identical to the previous one;
     * cancelLoading clears it.
     */
    private var lastRequest: RoutingLoadParams? = null
    private var nextPageId: String? = null
    private var previousPageId: String? = null

    private val selectedItemId = MutableStateFlow<String?>(null)
    private val selectedItemIdFlow: StateFlow<String?> = selectedItemId.asStateFlow()

    private val scrollIndex = MutableStateFlow<Int?>(null)
    private val scrollIndexFlow: StateFlow<Int?> = scrollIndex.asStateFlow()

    fun getLoadStateFlow() = loadState
    fun getConnectionsFlow() = connectionsFlow
    fun getPageConnectionsFlow() = pageConnectionsFlow
    fun getLastSearchFlow() = lastSearchFlow
    fun getSearchStateFlow() = searchStateFlow
    fun getLoadingFlow() = loadingFlow
    fun getInitialSearchFlow() = initialSearchFlow
    fun getSelectedItemIdFlow() = selectedItemIdFlow
    fun getScrollIndexFlow() = scrollIndexFlow

    fun loadConnections(
        requestKey: String = "main",
        override: Boolean = true,
        isPrevious: Boolean = false,
        fromSearch: Boolean = false,
        apiCall: suspend () -> ApiResult<ConnectionResult>
    ) {
        // While a job for this key is still active, the new call is dropped rather than queued; a
        // finished or cancelled job does not block it.
        val existing = loadJobs[requestKey]
        if (existing != null && existing.isActive) {
            return
        }
        loadJobs[requestKey] = viewModelScope.launch(Dispatchers.IO) {
            // Every job, including a paging one, sets the shared load state back to Loading before
            // it calls the API.
            mutableLoadState.value = ResourceState.Loading
            try {
                mutableLoadState.value = try {
                    val resources = getApplication<Application>().resources
                    when (val result = apiCall()) {
                        is ApiResult.Error -> {
                            // An API error empties the whole accumulated list, even when only a
                            // later page failed. The compare-and-set loop retries if another job
                            // changed the list between the read and the write.
                            var currentData: List<PublicTransportConnectionViewState>
                            do {
                                currentData = connections.value
                            } while (!connections.compareAndSet(currentData, emptyList()))
                            // The retry action repeats the same key, mode and apiCall, with
                            // fromSearch forced to false.
                            ResourceState.Error(Exception(result.message)) {
                                loadConnections(requestKey, override, isPrevious, false, apiCall)
                            }
                        }
                        is ApiResult.Success -> {
                            val res = result.data
                            val parsed = res.connections.map {
                                PublicTransportConnectionViewState.create(
                                    resources, it
                                )
                            }
                            var currentData: List<PublicTransportConnectionViewState>
                            do {
                                currentData = connections.value
                                // For example, with the current list [C, D] and a parsed page [A,
                                // B], a previous-page load gives [A, B, C, D], a next-page load
                                // gives [C, D, A, B], and an overriding load gives just [A, B].
                                val finalConnections = when {
                                    override -> parsed
                                    isPrevious -> parsed + currentData
                                    else -> currentData + parsed
                                }
                            } while (!connections.compareAndSet(currentData, finalConnections))
                            // An overriding load replaces both cursors. A paging load updates only
                            // the cursor for its own direction, so the other end of the list can
                            // still be extended.
                            if (override) {
                                nextPageId = res.nextRequest
                                previousPageId = res.prevRequest
                                pageConnections.value = parsed
                                // Departure searches scroll to the top. Arrival searches scroll
                                // near the end: with 5 results the index is 3, and with 0 or 1
                                // result max keeps it at 0.
                                scrollIndex.value = if (lastSearchFlow.value.isDeparture) {0} else { max(0, parsed.size - 2)}
                                startLoading()
                            } else if (isPrevious) {
                                previousPageId = res.prevRequest
                            } else {
                                nextPageId = res.nextRequest
                            }
                            if (fromSearch) {
                                loadMore(true)
                            }
                            ResourceState.Result(Unit)
                        }
                    }
                } catch (e: CancellationException) {
                    // A cancelled load is not reported as an error
                    throw e
                } catch (e: Exception) {
                    // Other failures, such as one thrown while building view states, become an
                    // error with the same retry action. Unlike the ApiResult.Error branch, this
                    // path leaves the current list unchanged.
                    ResourceState.Error(e) {
                        loadConnections(requestKey, override, isPrevious, false, apiCall)
                    }
                }
            } finally {
                // Freeing the key on success, error or cancellation lets the same request run
                // again, for example from the retry action. Only this job's own entry is freed.
                loadJobs.remove(requestKey, coroutineContext.job)
            }
        }
    }

    fun searchConnections(
        startPoint: RoutingPoint,
        gpsLocation: Location?,
        endPoint: RoutingPoint
    ) {
        val origin = when (startPoint) {
            // Without a GPS fix, a current-location endpoint cannot be resolved, so the search
            // returns without changing any state.
            RoutingPoint.CurrentLocation -> gpsLocation ?: return
            is RoutingPoint.Custom -> {
                // The converted coordinate stores latitude in y and longitude in x.
                val coord = startPoint.coordinate.toEpsg4326Coord()
                Location("custom").apply {
                    latitude = coord.y
                    longitude = coord.x
                }
            }
        }
        val destination = when (endPoint) {
            RoutingPoint.CurrentLocation -> gpsLocation ?: return
            is RoutingPoint.Custom -> {
                val coord = endPoint.coordinate.toEpsg4326Coord()
                Location("custom").apply {
                    latitude = coord.y
                    longitude = coord.x
                }
            }
        }

        // The key holds the two routing points and lastSearch, not the resolved coordinates, so
        // the GPS location does not affect duplicate detection.
        val search = RoutingLoadParams(startPoint, endPoint, lastSearchFlow.value)
        if (lastRequest == search) {
            return
        }
        lastRequest = search
        // All jobs are cancelled and the map is cleared before the new load starts. Otherwise a
        // still-active "main" job from an earlier search would make loadConnections drop this
        // request.
        loadJobs.asSequence().forEach { it.value?.cancel() }
        loadJobs.clear()
        resetState()

        loadConnections(requestKey = "main", override = true, isPrevious = false, fromSearch = false) {
            connectionRepository.getConnections(
                fromLatitude = origin.latitude,
                fromLongitude = origin.longitude,
                destinationLatitude = destination.latitude,
                destinationLongitude = destination.longitude,
                date = lastSearchFlow.value.toEpochMillis(),
                isArrival = !lastSearchFlow.value.isDeparture,
                maxTransfers = 10,
                walkingAllowed = true
            )
        }
    }

    fun loadMore(isPrevious: Boolean) {
        // The page id serves as the job key, so the same page cannot be requested twice at once.
        // When there is no id in that direction, nothing is loaded.
        val requestKey = if (isPrevious) previousPageId else nextPageId
        requestKey?.let { key ->
            loadConnections(
                requestKey = key,
                override = false,
                isPrevious = isPrevious,
                fromSearch = false,
            ) {
                connectionRepository.getConnectionsV1(key)
            }
        }
    }

    fun startLoading() {
        // Only resetState sets this flag back to false.
        loading.value = true
    }

    fun nextDay() {
        var oldState: TimeAndDate
        var newState: TimeAndDate
        // Each edit to the draft search uses a compare-and-set loop, so concurrent edits to
        // different fields are not lost.
        do {
            oldState = searchState.value
            newState = oldState.copy(date = oldState.date.plusDays(1))
        } while (!searchState.compareAndSet(oldState, newState))
    }

    fun previousDay() {
        var oldState: TimeAndDate
        var newState: TimeAndDate
        do {
            oldState = searchState.value
            newState = oldState.copy(date = oldState.date.minusDays(1))
        } while (!searchState.compareAndSet(oldState, newState))
    }

    /**
     * Cancels the current load and sets all three search flows to the same fresh default.
     */
    fun resetSearch() {
        cancelLoading()
        val search = createDefaultSearch()
        lastSearch.value = search
        searchState.value = search
        initialSearch.value = search
    }

    fun selectItem(itemId: String) {
        selectedItemId.value = itemId
    }

    fun setDateFromMillis(millis: Long) {
        var oldState: TimeAndDate
        var newState: TimeAndDate

        do {
            oldState = searchState.value
            // The millis value is turned into a calendar date in the device's time zone. The time
            // and direction of the draft are left unchanged.
            newState = oldState.copy(date = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate())
        } while (!searchState.compareAndSet(oldState,  newState))
    }

    fun setTime(time: LocalTime) {
        var oldState: TimeAndDate
        var newState: TimeAndDate
        do {
            oldState = searchState.value
            newState = oldState.copy(time = time)
        } while (!searchState.compareAndSet(oldState, newState))
    }

    fun setLastSearchFromMillis(millis: Long, isDeparture: Boolean) {
        // Replaces the search that requests use directly, without touching the draft or the
        // initial search.
        lastSearch.value = TimeAndDate.fromEpochMillis(millis, isDeparture)
    }

    fun setDeparture(isDeparture: Boolean) {
        var oldState: TimeAndDate
        var newState: TimeAndDate
        do {
            oldState = searchState.value
            newState = oldState.copy(isDeparture = isDeparture)
        } while (!searchState.compareAndSet(oldState, newState))
    }

    fun restoreLastSearch() {
        // Discards draft edits by copying the last used search back over them.
        searchState.value = lastSearchFlow.value
    }

    /**
     * The default is the current date and time, searching by departure.
     */
    fun createDefaultSearch(): TimeAndDate {
        val date = LocalDate.now()
        val time = LocalTime.now()
        val isDeparture = true
        return TimeAndDate(date = date, time = time, isDeparture = isDeparture)
    }

    /**
     * Clears cursors, selection, scroll position and results, and returns the load state to
     * Loading. It leaves pageConnections and the search time flows unchanged.
     */
    fun resetState() {
        nextPageId = null
        previousPageId = null
        loading.value = false
        selectedItemId.value = null
        scrollIndex.value = null
        mutableLoadState.value = ResourceState.Loading
        connections.value = emptyList()
    }

    fun cancelLoading() {
        // Clearing lastRequest lets the next searchConnections call run even when its parameters
        // match the previous search.
        lastRequest = null
        loadJobs[previousPageId?:""]?.cancel()
        loadJobs[nextPageId?:""]?.cancel()
        resetState()
    }

    /**
     * Commits the draft search, making it the one used by the next request and the new initial
     * search.
     */
    fun restoreSearch() {
        cancelLoading()
        lastSearch.value = searchStateFlow.value
        initialSearch.value = searchStateFlow.value
    }
}
