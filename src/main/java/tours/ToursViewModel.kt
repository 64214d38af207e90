/*
 * Holds the tour list, the tour currently open, its colour, the list filters, the sorting and the
 * edit-mode flag for the tour screens. The sorting flow is collected from construction on, and
 * each value it emits reloads the tours from the repository into `tours`. `filteredTours` and
 * `tourStatistics` are then derived from that list and the filter map. Imports, downloads, tour
 * creation and loading set `tourDetail` and `userColor` together. Deletions run one at a time
 * under a mutex and raise `loading` while they run. Only the edit flag is written to the saved
 * state.
 */
package tours

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsManager
import android.app.Application
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.app.shared.database.TagType
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.app.shared.database.TourSorting
import ch.admin.swisstopo.app.shared.database.TourType
import ch.admin.swisstopo.app.shared.download.DownloadHelper
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import app.errordialog.Result
import app.errordialog.UserFacingError
import tours.filter.FilterViewState
import tours.filter.TourFilter
import tours.filter.TourFilterKey
import importer.FileTypeDetector
import io.ralmetra.garrovan.garrovan.GarroVanTour
import app.mapping.applyTour
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.offline.DownloadHelperHolder
import app.storage.AppPreferences
import app.storage.ExportFormat
import app.storage.TagDatabaseRepository
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.R
import importer.FileDownloadServiceController
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.ceil

/**
 * The saved-state handle is used only to store and restore the edit-mode flag. Sorting comes from
 * preferences, and the selection and filters start empty on every construction.
 */
class ToursViewModel(application: Application, savedStateHandle: SavedStateHandle) :
    AndroidViewModel(application) {

    init {
        savedStateHandle.setSavedStateProvider("ToursViewModel_SavedStateProvider") {
            saveState()
        }
    }

    /**
     * Only `isEdit` is written. Any other field added to `EditModeConfig` is not restored after
     * process death.
     */
    private fun saveState(): Bundle = bundleOf(
        STATE_EDIT_MODE to config.value.isEdit,
    )

    companion object {
        const val STATE_EDIT_MODE = "stateEditMode"
    }

    private val app: Application = application

    val repository: TourDatabaseRepository = TourDatabaseRepository.get(application)
    private val tagRepository: TagDatabaseRepository = TagDatabaseRepository.get(application)
    private val preferences: AppPreferences = AppPreferences.get(application)

    /**
     * This value is read once, at construction. `resetSortingAndFilters` goes back to it even
     * after `setSorting` has stored a different value in preferences.
     */
    private val defaultSorting = preferences.getTourSorting()
    private val mutableSorting: MutableStateFlow<TourSorting> = MutableStateFlow(defaultSorting)
    val sorting: StateFlow<TourSorting> = mutableSorting.asStateFlow()

    /** Runs the drawing's saves one after another, in the order they were started. */
    private val drawingSaves = Dispatchers.IO.limitedParallelism(1)

    private val mutableTours: MutableStateFlow<List<TourOverview>> = MutableStateFlow(emptyList())
    val tours: StateFlow<List<TourOverview>> = mutableTours.asStateFlow()

    /**
     * This is exposed read-only through `tourDetail`. It is `internal` so that code in the same
     * module can set the open tour directly.
     */
    internal val mutableTourDetail: MutableStateFlow<TourDetail?> = MutableStateFlow(null)

    private val mutableUserColor: MutableStateFlow<UserColor?> = MutableStateFlow(null)

    /**
     * If there is no saved bundle (first start), edit mode starts as false.
     */
    private val mutableConfig = MutableStateFlow(
        EditModeConfig(
            savedStateHandle.get<Bundle>("ToursViewModel_SavedStateProvider")?.getBoolean(STATE_EDIT_MODE) ?: false,
        ),
    )
    val config: StateFlow<EditModeConfig> = mutableConfig.asStateFlow()

    private val mutableSelectedId: MutableStateFlow<Long?> = MutableStateFlow(null)
    val selectedId: StateFlow<Long?> = mutableSelectedId.asStateFlow()

    /**
     * Filters are keyed by `TourFilterKey`, so there is at most one filter per key. Setting a
     * filter with an existing key replaces the old one.
     */
    private val mutableFilters: MutableStateFlow<Map<TourFilterKey, TourFilter>> = MutableStateFlow(
        mapOf(),
    )

    // BirdViews need local handling of Waypoint-Title changes
    val editedTitles = mutableMapOf<Long, String>()

    /**
     * `WhileSubscribed(5000)` keeps the upstream running for five seconds after the last collector
     * leaves, so a quick resubscribe does not recompute the list. Until the first combine runs,
     * collectors see an empty list.
     */
    val filteredTours: StateFlow<List<TourOverview>> = combine(tours, mutableFilters) { allTours, filters ->
        filteredTours(allTours, filters)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * This combines the filtered list with the unfiltered list, so the totals and slider limits
     * change whenever either the tours or the filters change. The zero-filled state is shown only
     * before the first combine.
     */
    val tourStatistics = combine(filteredTours, tours, mutableFilters) { filteredTours, allTours, filters ->
        filterViewState(allTours, filteredTours, filters)
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        FilterViewState(0, 0, emptyMap(), 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0),
    )

    val tourTypes = TourTypeFlow(tours).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        // `StateFlow` delivers its current value at once, so this loads the tours on construction.
        // After that, only a sorting value different from the previous one triggers a reload,
        // because equal values are conflated.
        viewModelScope.launch(Dispatchers.IO) {
            sorting.collect { reloadToursSync(it) }
        }
    }

    val tourDetail: StateFlow<TourDetail?>
        get() = mutableTourDetail.asStateFlow()
    val userColor: StateFlow<UserColor?>
        get() = mutableUserColor.asStateFlow()

    /**
     * Deletions hold this lock so that two deletions never interleave and one cannot clear
     * `loading` while another is still running.
     */
    private val mutex = Mutex()

    private val mutableLoading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = mutableLoading.asStateFlow()

    private fun createDownloadHelper(): DownloadHelper {
        return DownloadHelperHolder.getHelper(app)
    }

    /**
     * Imports a tour from provided Tour content URI
     */
    suspend fun importTour(dataUri: Uri): Boolean {
        val contentResolver = app.contentResolver

        // Errors from reading the URI or from `importTour` are not caught here; they reach the
        // caller.
        val importData = FileTypeDetector.readImportData(dataUri, contentResolver)

        // When the file type is not recognised, the method returns false before any state or the
        // database is touched.
        val importableTour = importData.fileType ?: run { return false }

        val tour = repository.importTour(importData.data, importableTour.format)

        val color = repository.getTourColor(tour.id)

        mutableTourDetail.value = tour
        mutableUserColor.value = color
        // The reload makes the imported tour appear in `tours` and the filtered list.
        reloadToursSync(sorting.value)
        return true
    }

    /**
     * Import directly from a partner (e.g. Komoot) using their id and a given partnerTourId
     */
    suspend fun loadPartnerTour(partnerId: String, partnerTourId: String): TourDetail? =
        withContext(Dispatchers.IO) {
            // The result goes back to the caller. This method itself neither sets `tourDetail` nor
            // reloads the list.
            PartnerImportController.getOrPutPartnerImportController(
                app,
            ).getPartnerImport(
                partnerId,
            ).downloadAndImport(partnerTourId)
        }

    fun loadTour(tourId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            // If `getTour` returns null, the open tour becomes null while the colour is still set.
            val tourDetail = repository.getTour(tourId)
            val userColor = repository.getTourColor(tourId)

            mutableTourDetail.value = tourDetail
            mutableUserColor.value = userColor
        }
    }

    suspend fun loadTourFromUri(uri: Uri): TourDetail? = withContext(Dispatchers.IO) {
        try {
            return@withContext downloadTour(uri)
        } catch (e: FileNotFoundException) {
            return@withContext null
        }
    }

    fun reloadTours() {
        viewModelScope.launch(Dispatchers.IO) {
            reloadToursSync(sorting.value)
        }
    }

    /**
     * Each reload replaces the whole list and sends one tour-count analytics event.
     */
    suspend fun reloadToursSync(sorting: TourSorting) {
        val allTours = repository.getTours(sorting)
        mutableTours.value = allTours
        reportTourCounts(allTours)
    }

    fun removeFilter(filterType: TourFilterKey) {
        // A new map is built so that the `StateFlow` sees a changed value. Removing an absent key
        // produces an equal map and no emission.
        mutableFilters.update {
            it.toMutableMap().apply {
                remove(filterType)
            }
        }
    }

    fun resetSortingAndFilters() {
        mutableSorting.value = defaultSorting
        mutableFilters.value = emptyMap()
    }

    fun clearEditedTitles() {
        synchronized(editedTitles) { editedTitles.clear() }
    }

    fun saveTourDetail(
        title: String?,
        notes: String,
        onCompleted: (detail: TourDetail) -> Unit = {},
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // This reads the tour that is open when the coroutine runs, not when the method was
            // called. If no tour is open, nothing is saved and `onCompleted` is not called.
            val detail = tourDetail.value ?: return@launch

            repository.setTitle(detail.id, title ?: detail.title)
            repository.setNotes(detail.id, notes)
            // The titles are copied under the lock so that the repository writes below run without
            // holding it.
            val titles = synchronized(editedTitles) { editedTitles.toMap() }
            titles.forEach { (waypointId, newTitle) ->
                detail.waypoints.firstOrNull { it.id == waypointId }?.let {
                    repository.updateWaypoint(detail.id, it.copy(title = newTitle))
                }
            }
            // Removed only after the waypoints are written; an edit made in the meantime is kept.
            synchronized(editedTitles) {
                titles.forEach { (waypointId, newTitle) ->
                    if (editedTitles[waypointId] == newTitle) editedTitles.remove(waypointId)
                }
            }
            // The reload runs before the callback. The detail passed to the callback carries the
            // new title and notes, while its waypoints keep the titles they had when the save
            // started.
            reloadToursSync(sorting.value)
            withContext(Dispatchers.Main) {
                onCompleted(detail.copy(title = title ?: detail.title, notes = notes))
            }
        }
    }

    suspend fun fetchShareKey(tourId: Long, type: ExportFormat) = repository.serializeTour(tourId, type)

    fun setConfig(config: EditModeConfig) {
        mutableConfig.value = config
    }

    fun setSelectedId(id: Long?) {
        mutableSelectedId.value = id
    }

    fun setTourFilter(tourFilter: TourFilter) {
        mutableFilters.update { currentFilters ->
            currentFilters.toMutableMap().apply {
                put(tourFilter.key, tourFilter)
            }
        }
    }

    /**
     * The new value is emitted and saved to preferences. The reload itself comes from the sorting
     * collector started in `init`.
     */
    fun setSorting(value: TourSorting) {
        mutableSorting.value = value
        preferences.setTourSorting(value)
    }

    /**
     * Types other than the six listed count only toward `total`. For example, two hikes and one
     * tour of another type give total 3, hiking 2 and 0 for the rest.
     */
    fun reportTourCounts(allTours: List<TourOverview>) {
        AnalyticsManager.trackEvent(
            AnalyticsEvent.TourCount(
                total = allTours.size,
                hiking = allTours.count { it.type == TourType.HIKE },
                bicycle = allTours.count { it.type == TourType.BICYCLE },
                mountainbike = allTours.count { it.type == TourType.MOUNTAINBIKE },
                recorded = allTours.count { it.type == TourType.RECORDED_TOUR },
                skitour = allTours.count { it.type == TourType.SKI_TOURING },
                snowshoe = allTours.count { it.type == TourType.SNOWSHOE },
            ),
        )
    }

    /**
     * Saves a GarroVanTour based on user actions.
     */
    fun saveGarroVanTour(tour: GarroVanTour, isFinal: Boolean) {
        // One save at a time, in the order of the updates, so an older drawing never lands last.
        viewModelScope.launch(drawingSaves) {
            repository.saveGarroVanTour(tour)
        }
    }

    fun updateTourTypeSpeed(tour: GarroVanTour) {
        viewModelScope.launch {
            // This is launched on the scope's default dispatcher, not on IO as the other
            // repository calls are.
            repository.database.setSpeed(tour.identifier, tour.speed)
        }
    }

    /**
     * When in edit mode, edited waypoint titles are kept here and persisted by saveTourDetail().
     */
    fun setEditedTitle(waypointId: Long, newTitle: String) {
        // The lock is needed because `saveTourDetail` reads and clears this map from an IO thread.
        synchronized(editedTitles) { editedTitles[waypointId] = newTitle }
    }

    fun clearSelectedTour() {
        // Only the open tour is cleared; `userColor` keeps its last value.
        mutableTourDetail.value = null
    }

    /**
     * The result has three error cases. Serialisation returning null gives `UnrecoverableError`. A
     * response without a body gives `ShareLinkServerError` with the HTTP code, for example "500".
     * Any exception during the upload gives `ShareLinkConnectionError`. Exceptions thrown by
     * `serializeTour` itself are outside the try and reach the caller.
     */
    internal suspend fun createShareTourKey(tourId: Long, type: ExportFormat): Result<String> =
        repository.serializeTour(tourId, type)?.let {
            try {
                val sharingController = TourSharingServiceController.getInstance(app)
                val response = sharingController.uploadTour(it)
                response.body()?.let { reponse -> Result.Ok(reponse.key) }
                    ?: Result.Error(UserFacingError.ShareLinkServerError(response.code().toString()))
            } catch (e: Exception) {
                Result.Error(UserFacingError.ShareLinkConnectionError)
            }
        } ?: Result.Error(UserFacingError.UnrecoverableError)

    /**
     * The new tour becomes the open tour, but the tour list is not reloaded here.
     */
    fun startTour(startingLocation: Lv95Coordinate?, currentMapTopic: MapTopic) {
        viewModelScope.launch(Dispatchers.IO) {
            createTour(startingLocation, currentMapTopic)
        }
    }

    fun deleteTour(tourId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            mutex.withLock {
                mutableLoading.value = true
                // The tour's tags are cleared first, by setting an empty list.
                tagRepository.setTags(arrayListOf(), tourId, TagType.TOUR)
                // The tileset id is read while the tour still exists. A missing tour, a missing id
                // or an id of 0 means there is no offline tileset to delete.
                val tileSetId = repository.getTour(tourId)?.offlineTilesetId?.toLong()?.takeIf { it != 0L }
                if (tileSetId != null) {
                    createDownloadHelper().deleteTileset(tileSetId)
                }
                repository.deleteTour(tourId)
                reloadToursSync(sorting.value)
                mutableLoading.value = false
            }
        }
    }

    /**
     * This repeats the single-tour steps for each id, but reloads the list and clears `loading`
     * only once, after all ids are done.
     */
    fun deleteTours(idsToDelete: Collection<Long>) {
        viewModelScope.launch(Dispatchers.IO) {
            mutex.withLock {
                mutableLoading.value = true
                idsToDelete.forEach {
                    tagRepository.setTags(arrayListOf(), it, TagType.TOUR)
                    val tileSetId = repository.getTour(it)?.offlineTilesetId?.toLong()?.takeIf { it != 0L }
                    if (tileSetId != null) {
                        createDownloadHelper().deleteTileset(tileSetId)
                    }
                    repository.deleteTour(it)
                }
                reloadToursSync(sorting.value)
                mutableLoading.value = false
            }
        }
    }

    /**
     * This collector forwards each emitted sorting to `reloadToursSync`, just as the lambda
     * collector in `init` does.
     */
    private inner class SortingCollector : FlowCollector<TourSorting> {

        override suspend fun emit(value: TourSorting) = collect(value)

        private suspend fun collect(sorting: TourSorting) = reloadToursSync(sorting)
    }

    suspend fun createTour(startPosition: Lv95Coordinate?, mapTopic: MapTopic) {
        val name = app.getString(R.string.new_tour)
        val tourId =
            startPosition?.let {
                // A start position selects the repository overload that takes a coordinate;
                // otherwise the tour is created from the name and map topic alone.
                repository.createTour(name, startPosition, mapTopic)
            } ?: repository.createTour(name, mapTopic)
        val tourDetail = repository.getTour(tourId)
        val color = repository.getTourColor(tourId)
        mutableTourDetail.value = tourDetail
        mutableUserColor.value = color
    }

    suspend fun downloadTour(
        uri: Uri,
    ): TourDetail? {
        return try {
            val uriString = uri.toString()
            val fileContent =
                FileDownloadServiceController.getApi(app).fetchFileText(uriString)
            // The file text is imported with an empty second argument and the URI string as the
            // third.
            val tourDetail = repository.importTour(fileContent, "", uriString)
            // If the import returns null, both the open tour and the colour are set to null, and
            // the list is still reloaded.
            val color = tourDetail?.id?.let { id -> repository.getTourColor(id) }
            mutableTourDetail.value = tourDetail
            mutableUserColor.value = color
            reloadToursSync(sorting.value)
            tourDetail
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Resolves a shared tour from the given [host] and [id] and loads it via [loadTourFromUri].
     *
     * For host "5" the sharing URL is built directly from the tour [id]. For any other host
     * the shortlink URL template is looked up in the share link URLs, filled with the
     * tour [id] and used to build the final shortlink before delegating to [loadTourFromUri].
     *
     * Example:
     * - Template: `https://api.example.com/tours?id={ID}`
     * - Resolved: `https://api.example.com/tours?id=abc123`
     *
     * @param host The shortlink host used to identify the correct template.
     * @param id The tour identifier to inject into the template.
     * @return The resolved [TourDetail] or `null` if not found or an error occurs.
     */
    suspend fun downloadTour(host: String, id: String): TourDetail? {
        return try {
            val url = when (host) {
                "5" -> "https://app-prod-ws.tours.example/v1/sharing/$id"
                else -> {
                    // `replace` fills every "{ID}" in the template. If the host has no template,
                    // the URL is null and the method returns null without loading anything.
                    TourDetailsServiceController.getInstance(app)
                        .getShareLinkUrls()[host]
                        ?.replace("{ID}", id)
                }
            }
            if (url != null) {
                val uri = Uri.parse(url)
                loadTourFromUri(uri)
            } else {
                null
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }

    /**
     * Generates the filter view state, which includes:
     * - The number of tours after filtering.
     * - The total number of tours (before filtering).
     * - The currently active filters.
     * - The limits of the different filters.
     */
    private suspend fun filterViewState(
        tours: List<TourOverview>,
        filteredTours: List<TourOverview>,
        filters: Map<TourFilterKey, TourFilter>,
    ): FilterViewState {
        // Each maximum is rounded up to the next full step of its matching minimum (3600, 1000 and
        // 100). For example, a duration of 5400 gives ceil(1.5) * 3600 = 7200. It is at least that
        // minimum, so each slider keeps one step: with no filtered tours or only flat ones, too.
        val maxDuration = filteredTours.maxOfOrNull {
            (ceil(it.duration / 3600.0) * 3600.0)
        } ?: 0.0
        // For example, distances of 12300 and 4000 round up to 13000 and 4000, so `maxDistance` is
        // 13000.
        val maxDistance = filteredTours.maxOfOrNull {
            (ceil(it.distance / 1_000.0) * 1_000.0)
        } ?: 0.0
        // For example, an elevation gain of 850 becomes ceil(8.5) * 100 = 900.
        val maxElevationGain = filteredTours.maxOfOrNull {
            (ceil(it.elevationGain / 100.0) * 100.0)
        } ?: 0.0
        val maxElevationLoss = filteredTours.maxOfOrNull {
            (ceil(it.elevationLoss / 100.0) * 100.0)
        } ?: 0.0
        // `toursTotal` counts the unfiltered list and `toursFiltered` counts the list after
        // filtering. The step sizes are fixed and match the rounding units used above.
        return FilterViewState(
            toursTotal = tours.count(),
            toursFiltered = filteredTours.count(),
            filters = filters,
            distanceStep = 1000.0,
            maxDistance = maxDistance.coerceAtLeast(1000.0),
            durationStep = 3600.0,
            maxDuration = maxDuration.coerceAtLeast(3600.0),
            elevationStep = 100.0,
            maxElevationGain = maxElevationGain.coerceAtLeast(100.0),
            maxElevationLoss = maxElevationLoss.coerceAtLeast(100.0),
        )
    }

    private suspend fun filteredTours(
        tours: List<TourOverview>,
        filters: Map<TourFilterKey, TourFilter>,
    ): List<TourOverview> {
        // A tour is kept only if every active filter matches it. With no filters, `all` is true
        // for every tour, so the whole list is returned.
        return tours.filter { tour ->
            filters.values.all {
                it.matches(tour)
            }
        }
    }

    private suspend fun notifyTourDetailSaved(
        onTourDetailSaved: (TourDetail) -> Unit,
        tourDetail: TourDetail,
        title: String?,
        description: String?,
    ) {
        // A null title keeps the stored title, and a null description becomes empty notes.
        val updatedTourDetail = tourDetail.copy(
            title = title ?: tourDetail.title,
            notes = description ?: "",
        )
        onTourDetailSaved(updatedTourDetail)
    }

    /** A tour redrawn by the GarroVan layer (new type or speed) shown at once as the current tour. */
    fun onGarroVanTourUpdated(tour: GarroVanTour, isFinal: Boolean) {
        // The update is applied only when the redrawn tour is the one currently open; updates for
        // any other tour are ignored.
        mutableTourDetail.value?.takeIf { it.id == tour.identifier }?.let {
            mutableTourDetail.value = it.applyTour(tour)
        }
    }

    /**
     * This overload saves with `isFinal` set to true.
     */
    fun saveGarroVanTour(tour: GarroVanTour) = saveGarroVanTour(tour, true)

    fun tourRepository(): TourDatabaseRepository = repository

    fun tourDetailFlow(): StateFlow<TourDetail?> = tourDetail

    /**
     * Each access wraps the same filter state in a new read-only view, so all callers observe one
     * map.
     */
    val filters: StateFlow<Map<TourFilterKey, TourFilter>>
        get() = mutableFilters.asStateFlow()
}
