package app.departures

import app.departures2.DepartureListItem
import app.format.zone
import app.retrofit.cron.ResourceState
import ch.ubique.priratec.sdk.core.model.DepartureSection
import ch.ubique.priratec.sdk.departures.DeparturesResponse
import departures.DeparturesModule
import java.time.Instant
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import api.ViadiResult as DeparturesResult

/**
 * Repository for station departures implementing [LocalizationManager].
 *
 * Manages the loading and caching of station departures with support for:
 *
 * - Automatic cleanup of old departures after a fixed delay
 *
 * @param departuresModule The Priratec SDK module for fetching departures
 * @param coroutineScope The scope for launching coroutines
 * @param includePolylines Whether to include route polylines in the response
 * @param filterTU Optional filter passed on to departure requests
 * @param cleanupOutdatedDepartures Whether to automatically remove departures after they've passed
 * @param initialStationId Optional initial station ID (takes precedence over initialStationName)
 * @param initialStationName Optional initial station name (used when no station ID is set)
 */
class StationDeparturesRepository(
    private val departuresModule: DeparturesModule,
    private val coroutineScope: CoroutineScope,
    private val includePolylines: Boolean = false,
    private val filterTU: String? = null,
    private val cleanupOutdatedDepartures: Boolean = true,
    private val initialStationId: Long? = null,
    private val initialStationName: String? = null,
) : DepartureDataSource {

    // Station state flow
    private val _stationFlow: MutableStateFlow<StationData> =
        MutableStateFlow(
            StationData(stationId = initialStationId, stationName = initialStationName)
        )

    // Active loading jobs
    private val loadingJobs = mutableMapOf<String?, Job?>()

    // Cleanup job
    private var cleanCacheJob: Job? = null

    // Main response flow
    private val responseFlow = MutableStateFlow<ResourceState<DeparturesResult<DeparturesResponse>>?>(null)

    // Latest successful response
    override val departuresResponse: StateFlow<DeparturesResult<DeparturesResponse>?> =
        responseFlow
            .filterIsInstance<ResourceState.Result<DeparturesResult<DeparturesResponse>>>()
            .map { it.data }
            .stateIn(
                scope = coroutineScope,
                initialValue = null,
                started = SharingStarted.WhileSubscribed(5000),
            )

    // Complete sections list (for accumulated departures)
    private val completeSections = MutableStateFlow<List<DepartureSection>>(emptyList())

    // Processed stop list flow
    override val stopList: StateFlow<List<DepartureListItem>> =
        combine(responseFlow, completeSections, departuresResponse) { response, sections, lastResponse ->
                buildList {
                    // Operating days if we have sections
                    if (sections.isNotEmpty()) {
                        // lastResponse keeps the last Success while responseFlow shows Loading or
                        // Error, and it is null until a Success has been shared, in which case no
                        // header is added.
                        lastResponse?.getOrNull()?.let { response ->
                            add(
                                DepartureListItem.OperatingDays(
                                    rawOperatingDays = response.operatingDays?.trimEnd('\n').orEmpty(),
                                    structuredOperatingDays = response.structuredOperatingDays.orEmpty(),
                                )
                            )
                        }
                    }

                    // Group sections by date
                    val todayDate = LocalDate.now()
                    val sectionsByDate =
                        sections
                            .groupBy { section ->
                                val timestamp = section.from.time
                                // Dates use the shared zone, so a section's day boundary follows
                                // that zone. groupBy keeps response order inside each day.
                                Instant.ofEpochMilli(timestamp).atZone(zone).toLocalDate()
                            }
                            .toList()
                            .sortedBy { it.first }

                    // Add a header for today if the first departures are on a later day
                    val firstSectionDate = sectionsByDate.firstOrNull()?.first ?: todayDate
                    // With no sections, firstSectionDate equals today and no placeholder is added.
                    // For example, if today is Monday and the first departure is Tuesday, the list
                    // starts with Monday plus an empty-day item, then Tuesday.
                    if (firstSectionDate > todayDate) {
                        add(DepartureListItem.DateHeader(todayDate))
                        add(DepartureListItem.DayWithoutDepartures(date = todayDate))
                    }

                    // Add departures grouped by date
                    sectionsByDate.forEach { (date, departures) ->
                        add(DepartureListItem.DateHeader(date))
                        departures.forEach { departure -> add(DepartureListItem.Departure(departure)) }
                    }

                    // Handle response state
                    when (response) {
                        is ResourceState.Loading -> { add(DepartureListItem.Loading) }

                        is ResourceState.Result -> { (response.data as? DeparturesResult.Error)?.code?.let { responseError ->
                            add(
                                DepartureListItem.PriratecError(responseError)
                            )
                        } }

                        is ResourceState.Error -> { add(DepartureListItem.LoadingError(response.exception)) }

                        null -> { /*Nothing to do*/ }
                    }
                }
            }
            .flowOn(Dispatchers.Default)
            .stateIn(
                scope = coroutineScope,
                initialValue = emptyList(),
                started = SharingStarted.WhileSubscribed(5000),
            )

    /**
     * The StateFlow emits its current value on collection, so an initial station triggers the
     * first load. Equal values are conflated, so setting the same station again does not reload.
     */
    init {
        // Observe station changes
        coroutineScope.launch {
            _stationFlow.collect { station ->
                if (station.stationId != null || station.stationName != null) {
                    // Pages from the previous station are dropped before the new initial load.
                    completeSections.update { emptyList() }
                    start()
                }
            }
        }
    }

    /**
     * Loads departures under the given key. An active job for the same key is either kept
     * (and nothing is loaded) or cancelled, depending on [replaceExistingJob].
     */
    private fun loadDepartures(
        requestUrl: String? = null,
        reset: Boolean = true,
        replaceExistingJob: Boolean = false,
        loadRequest: suspend () -> DeparturesResult<DeparturesResponse>,
    ) {
        // Jobs are keyed by "initialLoading" or by the next-page URL, so a second request for the
        // same page is dropped while the first runs.
        val loadingJob = loadingJobs[requestUrl]
        if (loadingJob != null && loadingJob.isActive) {
            if (replaceExistingJob)
                loadingJob.cancel()
            else return
        }

        loadingJobs[requestUrl] =
            coroutineScope.launch {
                responseFlow.value = ResourceState.Loading
                try {
                    val result = loadRequest()
                    // A DeparturesResult.Error is still wrapped as Success here; stopList shows it
                    // as PriratecError. Only DeparturesResult.Success changes the sections.
                    responseFlow.value = ResourceState.Result(result)

                    if (result is DeparturesResult.Success) {
                        completeSections.update {
                            // reset replaces the list (initial load); otherwise the page is
                            // appended.
                            if (reset) result.data.departures else it + result.data.departures
                        }
                        if (cleanupOutdatedDepartures) {
                            // Reset auto cleanup job
                            completeSections.value.firstOrNull()?.let {
                                scheduleCacheCleanup(it.from.time)
                            }
                        }
                    }
                } catch (e: CancellationException) {
                    // Without this rethrow the Exception branch would catch cancellation and
                    // report it as a load error.
                    throw e // Don't handle cancellation as error
                } catch (e: Exception) {
                    responseFlow.value = ResourceState.Error(e) {
                        // The retry reuses the same key and mode but does not cancel a running
                        // job.
                        loadDepartures(requestUrl, reset, false, loadRequest)
                    }
                } finally {
                    // Freeing the key lets the same request be issued again.
                    if (loadingJobs[requestUrl] === coroutineContext[Job]) loadingJobs.remove(requestUrl)
                }
            }
    }

    /** Schedules removal of passed departures [CLEANUP_DELAY] after the next departure. */
    private fun scheduleCacheCleanup(nextDepartureTimestamp: Long) {
        // If a departure is at T and now is T minus 5 minutes, the delay is 5 + 1 = 6 minutes. A
        // non-positive delay resumes immediately.
        val delayMillis = nextDepartureTimestamp + CLEANUP_DELAY - System.currentTimeMillis()
        cleanCacheJob?.cancel()
        cleanCacheJob = coroutineScope.launch {
            delay(delayMillis)

            // Remove outdated cached departures but keep future ones
            completeSections.update { sections ->
                val futureIndex = sections.indexOfFirst {
                    // Everything from the first section still within CLEANUP_DELAY is kept,
                    // including any later entries that are older.
                    it.from.time + CLEANUP_DELAY > System.currentTimeMillis()
                }
                if (futureIndex != -1) sections.slice(futureIndex..sections.lastIndex)
                else emptyList()
            }

            // Schedule next cleanup
            completeSections.value.firstOrNull()?.let {
                // Rescheduling stops once the list is empty.
                scheduleCacheCleanup(it.from.time)
            }
        }
    }

    /** Resets the station, clears all cached data and cancels pending jobs. */
    override fun clear() {
        _stationFlow.value =
            StationData(stationId = initialStationId, stationName = initialStationName)
        // Cancelled jobs still run their finally blocks, which remove their keys.
        loadingJobs.values.forEach { it?.cancel() }
        loadingJobs.clear()
        cleanCacheJob?.cancel()
        cleanCacheJob = null
        // null drops the Loading or error item from stopList.
        responseFlow.value = null
        completeSections.value = emptyList()
    }

    /** Triggers refresh - either loads initial data or pagination. */
    override fun refresh() {
        // This is empty both before the first successful load and while stopList has no
        // subscriber.
        val sections = stopList.value.filterIsInstance<DepartureListItem.Departure>()
        if (sections.isEmpty())
            start() // Initial load
        else stop() // Pagination
    }

    /** Loads the initial departures for the current station. */
    override fun start() {
        val station = _stationFlow.value
        val id = station.stationId
        val name = station.stationName
        when {
            // The station ID takes precedence over the name.
            id != null -> {
                // Replacing the job lets a station change cancel an initial load still running for
                // the old station.
                loadDepartures("initialLoading", replaceExistingJob = true) {
                    departuresModule.getDeparturesForStation(
                        stationId = id,
                        includePolylines = includePolylines,
                        filterTUs = filterTU,
                    )
                }
            }

            name != null -> {
                loadDepartures("initialLoading", replaceExistingJob = true) {
                    departuresModule.getDeparturesForStation(
                        from = name,
                        includePolylines = includePolylines,
                        filterTUs = filterTU,
                    )
                }
            }
        }
    }

    /** Loads the next page of departures if the last successful response offers one. */
    override fun stop() {
        // Only a settled Success pages; while Loading or after an Error, nothing is loaded.
        val currentResponse = responseFlow.value
        if (currentResponse is ResourceState.Result) {
            currentResponse.data?.let { result ->
                if (result is DeparturesResult.Success) {
                    // Load more using the next request URL
                    result.data.nextRequest?.let { nextUrl ->
                        loadDepartures(requestUrl = nextUrl, reset = false, replaceExistingJob = false) { departuresModule.getDeparturesWithRequestUrl(nextUrl) }
                    }
                }
            }
        }
    }

    /** Updates the station ID for departures. */
    fun setStationId(stationId: Long) {
        // copy keeps stationName, but start() prefers the ID.
        _stationFlow.update { it.copy(stationId = stationId) }
    }

    /**
     * CLEANUP_DELAY is 60,000 ms.
     */
    companion object {
        /** Delay after departure time before removing from cache. */
        private val CLEANUP_DELAY = 1.minutes.inWholeMilliseconds
    }
}
