/*
 * Runs the search screen's lookups and publishes their state through four StateFlows. The query is
 * first stored by onQueryChanged. Each doSearch then starts concurrent lookups on the IO
 * dispatcher: the remote service, the offline database when there is no network, favorites, tours
 * and a coordinate parser. When the query is blank, it reads only the search history instead.
 * mergeResults turns these into one ordered list, and a counter drops results from any search that
 * is no longer the latest. Separately, createHistoryEntry converts a picked result into a history
 * row with WGS84 coordinates, which mergeResults later rebuilds into results.
 */
package home

import android.app.Application
import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.database.Location as DatabaseLocation
import ch.admin.swisstopo.app.shared.database.SearchHistoryEntry
import ch.admin.swisstopo.app.shared.database.SearchHistoryEntryType
import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.net.model.location.Location as LocationModel
import ch.admin.swisstopo.net.model.location.Lv95Coordinate as Lv95CoordinateModel
import ch.admin.swisstopo.net.model.search.SearchResultGeometry
import ch.admin.swisstopo.net.model.search.SearchResultOverview

import com.squareup.moshi.Moshi

import app.extensions.formatForCoordinateSystem
import app.extensions.roundCoordinates
import app.extensions.toSearchResultEntry
import app.extensions.toTourOverview

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import search.SearchService

import app.storage.LocationDatabaseRepository
import app.storage.OfflineSearchDatabaseRepository
import app.storage.SearchHistoryDatabaseRepository
import app.storage.TourDatabaseRepository

import app.transport.model.CategoryStyle

class SearchViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each repository and the service come from getInstance on first use through lazy, so none is
     * obtained until a search or history call needs it. The connectivity manager below is resolved
     * once, at construction.
     */
    private val remoteLocationDataService: SearchService by lazy {
        SearchService.getInstance(application)
    }
    private val localLocationDao: OfflineSearchDatabaseRepository by lazy {
        OfflineSearchDatabaseRepository.getInstance(application.applicationContext)
    }
    private val favoritesDao: LocationDatabaseRepository by lazy {
        LocationDatabaseRepository.getInstance(application.applicationContext)
    }
    private val tourDao: TourDatabaseRepository by lazy {
        TourDatabaseRepository.getInstance(application.applicationContext)
    }
    private val historyDao: SearchHistoryDatabaseRepository by lazy {
        SearchHistoryDatabaseRepository.getInstance(application.applicationContext)
    }
    /**
     * Checked on every search: only when activeNetwork is null does doSearch also query the
     * offline location database.
     */
    private val connectivityManager: ConnectivityManager =
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Only written by setSearchActive and never read in this class.
     */
    private val _activeFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val activeFlow: StateFlow<Boolean> = _activeFlow.asStateFlow()

    /**
     * Set to true at the start of every doSearch. It goes back to false only when the latest
     * search finishes or fails, or when clearResults runs, so superseded searches never turn it
     * off.
     */
    private val _loadingFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val loadingFlow: StateFlow<Boolean> = _loadingFlow.asStateFlow()

    /**
     * Stays null until the first search completes. It is reset to null when the latest search
     * throws. clearResults sets an empty SearchResults instead, so null and empty mean different
     * states.
     */
    private val _resultFlow: MutableStateFlow<SearchResults?> = MutableStateFlow(null)
    val resultFlow: StateFlow<SearchResults?> = _resultFlow.asStateFlow()

    /**
     * Holds the exception from the latest failed search. It is cleared on success, on clearResults
     * and by retrySearch.
     */
    private val _errorFlow: MutableStateFlow<Exception?> = MutableStateFlow(null)
    val errorFlow: StateFlow<Exception?> = _errorFlow.asStateFlow()

    /**
     * Read inside the launched coroutine when the lookups start, not captured when doSearch is
     * called, so a search may run with a query typed after it was launched; the counter check then
     * discards that result.
     */
    private var searchQuery: String = ""
    /**
     * Each doSearch captures its own incremented value, and only a search whose value still equals
     * this field may publish. Example: search A takes 1 and search B takes 2; when A finishes the
     * field is 2, so A's results are dropped.
     */
    @Volatile
    private var searchCounter: Int = 0

    /**
     * Because onQueryChanged trims the input, typing only spaces leaves an empty query, so
     * hasQuery is false and the history is shown instead of live results.
     */
    val hasQuery: Boolean
        get() = searchQuery.isNotBlank()

    /** Whether a query is typed, so the results are live ones rather than recent entries. */
    fun isSearchActive(): Boolean = hasQuery

    /**
     * Returns the launched Job so callers can wait for or cancel it. Loading is flagged
     * synchronously, before the coroutine starts.
     */
    fun doSearch(
        languageKey: String,
        location: Location?,
    ): Job {
        _loadingFlow.value = true
        // Pre-increment, so the captured value is the new counter and is compared against later
        // increments from newer searches or clearResults.
        val currentSearchCount = ++searchCounter
        return viewModelScope.launch(Dispatchers.IO) {

            try {
                // coroutineScope makes any failing async child cancel its siblings and rethrow
                // into the catch below. The remote call alone is wrapped in runCatching, so a
                // network failure does not abort the local lookups.
                coroutineScope {
                    val remoteLocationResultDef = if (hasQuery) {
                        // The device location is rounded before it is sent to the remote service
                        // along with the query.
                        val roundedLocation = location?.roundCoordinates()
                        this.async {
                            runCatching {
                                remoteLocationDataService.search(
                                    query = searchQuery,
                                    latitude = roundedLocation?.latitude,
                                    longitude = roundedLocation?.longitude,
                                )
                            }
                        }
                    } else {
                        null
                    }
                    // Online, this stays null and only the remote service supplies place results.
                    // Offline, both run, and the remote one is expected to fail into its Result.
                    val localLocationResultDef =
                        if (hasQuery && connectivityManager.activeNetwork == null) {
                            this.async {
                                localLocationDao.search(
                                    query = searchQuery,
                                    lang = languageKey,
                                )
                            }
                        } else {
                            null
                        }
                    val favoritesResultDef = if (hasQuery) {
                        this.async {
                            favoritesDao.searchFavorites(searchValue = searchQuery)
                        }
                    } else {
                        null
                    }
                    val toursResultDef = if (hasQuery) {
                        this.async {
                            tourDao.searchTours(term = searchQuery)
                        }
                    } else {
                        null
                    }
                    // The parser gets the raw query, and its nullable LV95 result goes straight to
                    // mergeResults, which adds a coordinate entry only when it is non-null.
                    val coordResultDef = if (hasQuery) {
                        this.async {
                            CoordinateSystemHelper.parseAnyFormatAndReturnLv95(
                                input = searchQuery
                            )
                        }
                    } else {
                        null
                    }
                    // The exact inverse of the other conditions: history is loaded only for a
                    // blank query, so live results and history never appear in the same list.
                    val historyResultDef = if (hasQuery.not()) {
                        this.async {
                            historyDao.retrieveSearchHistory()
                        }
                    } else {
                        null
                    }

                    // Every async is started before the first await, so the lookups run
                    // concurrently and the total wait is the slowest one. The awaits are nullable
                    // because skipped sources have no Deferred.
                    val remoteLocationResult = remoteLocationResultDef?.await()
                    val localLocationResult = localLocationResultDef?.await()
                    val favoritesResult = favoritesResultDef?.await()
                    val toursResult = toursResultDef?.await()
                    val coordResult = coordResultDef?.await()
                    val historyResult = historyResultDef?.await()

                    // Make sure we received the result from the most recent search query
                    if (currentSearchCount == searchCounter) {
                        // Only the latest search reaches mergeResults, which is also what performs
                        // the extra history database reads.
                        val results = mergeResults(
                            remoteLocationResult = remoteLocationResult,
                            localLocationResult = localLocationResult,
                            favoritesResult = favoritesResult,
                            toursResult = toursResult,
                            coordResult = coordResult,
                            historyResult = historyResult,
                        )
                        // A failed remote call still produces a result list from the local
                        // sources; its exception is passed on as offlineException rather than
                        // through errorFlow.
                        _resultFlow.value = SearchResults(
                            results = results,
                            offlineException = remoteLocationResult?.exceptionOrNull(),
                        )
                        _errorFlow.value = null
                        _loadingFlow.value = false
                    }
                }
            } catch (e: Exception) {
                // This catch receives failures from the database lookups, the coordinate parser,
                // the history query and mergeResults, since none of those are wrapped in
                // runCatching.
                Log.w(SearchViewModel::class.java.simpleName, e.message, e)
                // The same staleness check as on success, so an old search's error cannot replace
                // a newer search's results.
                if (currentSearchCount == searchCounter) {
                    _resultFlow.value = null
                    _errorFlow.value = e
                    _loadingFlow.value = false
                }
            }
        }
    }

    /**
     * Builds the list in a fixed order: tours, favorites, offline locations, remote entries, a
     * parsed coordinate, and finally history. It is suspend because history entries for favorites
     * and tours are reloaded from their repositories.
     */
    private suspend fun mergeResults(
        remoteLocationResult: Result<SearchResultOverview>?,
        localLocationResult: List<DatabaseLocation>?,
        favoritesResult: List<DatabaseLocation>?,
        toursResult: List<TourOverview>?,
        coordResult: Lv95Coordinate?,
        historyResult: List<SearchHistoryEntry>?,
    ): List<SearchResult> {
        val results = mutableListOf<SearchResult>()

        toursResult?.forEach { tour ->
            val entry = SearchResult.TourSearchResult(tour)
            results.add(entry)
        }
        favoritesResult?.forEach { location ->
            val entry = SearchResult.FavoriteSearchResult(
                location = LocationModel.fromDatabase(location)
            )
            results.add(entry)
        }
        localLocationResult?.forEach { location ->
            val entry = SearchResult.LocalSearchResult(
                location = LocationModel.fromDatabase(location)
            )
            results.add(entry)
        }
        // A failed remote Result contributes nothing here. mapNotNull drops category entries whose
        // category is missing or unknown to CategoryStyle, and layer entries whose id names no
        // known map layer; every other type is kept as a plain remote result.
        remoteLocationResult?.getOrNull()?.let { remoteResult ->
            remoteResult.results.mapNotNull { entry ->
                when (entry.type) {
                    // Category results are only kept if the category is known
                    "category" -> {
                        entry.category?.let { category ->
                            CategoryStyle.fromValue(
                                value = category
                            )?.let { style ->
                                SearchResult.CategorySearchResult(
                                    entry = entry,
                                    category = style,
                                )
                            }
                        }
                    }
                    // Layer results are only kept if the layer is known
                    "layer" -> {
                        // The layer is looked up by the entry's id, not by its title.
                        MapLayerSettingsFactory.mapLayerFromName(entry.id)?.let { layer ->
                            SearchResult.LayerSearchResult(entry, layer)
                        }
                    }
                    else -> {
                        SearchResult.RemoteSearchResult(
                            entry = entry
                        )
                    }
                }
            }.forEach { result ->
                results.add(result)
            }
        }

        // A query that parses as a coordinate adds a single entry after the remote results.
        coordResult?.let {
            val entry = SearchResult.CoordSearchResult(
                coords = Lv95CoordinateModel.fromLegacy(
                    it
                )
            )
            results.add(entry)
        }

        // History results are collected apart from the rest and appended at the end, after all
        // live sources.
        val historyResults = mutableListOf<SearchResult>()

        historyResult?.forEach { history ->
            val entry = when (history.entryType) {
                SearchHistoryEntryType.SEARCH -> {
                    // Create SearchResult.CoordSearchResult from history entry if it's a coord search
                    if (history.type == "coord") {
                        val lv95Coordinate = CoordinateSystemHelper.wgs84ToLv95(
                            coordinate = history.coordinates,
                        )
                        val legacyLv95Coordinate = Lv95CoordinateModel.fromLegacy(
                            lv95Coordinate,
                        )
                        SearchResult.CoordSearchResult(
                            coords = legacyLv95Coordinate,
                        )
                    }
                    // Create SearchResult.RemoteSearchResult from history entry if it's a remote search
                    else {
                        // Every other SEARCH entry is rebuilt as a remote result, with the
                        // search_result string as the fallback; this includes offline-location
                        // entries, whose type is null.
                        SearchResult.RemoteSearchResult(
                            entry = history.toSearchResultEntry(
                                getApplication<Application>().getString(R.string.search_result)
                            )
                        )
                    }
                }
                SearchHistoryEntryType.FAVORITE -> {
                    // entryId must parse as a Long, and the favorite must still exist. A
                    // non-numeric id or a missing favorite yields null, and the entry is skipped.
                    history.entryId.toLongOrNull()?.let { id ->
                        favoritesDao.getFavoriteLocation(id)?.let {
                            SearchResult.FavoriteSearchResult(
                                location = LocationModel.fromDatabase(it)
                            )
                        }
                    }
                }
                SearchHistoryEntryType.TOUR -> {
                    // Like favorites, the tour must still be found by its parsed id, or the entry
                    // is dropped.
                    history.entryId.toLongOrNull()?.let { id ->
                        tourDao.getTour(id)?.toTourOverview()?.let {
                            SearchResult.TourSearchResult(
                                tour = it,
                            )
                        }
                    }
                }
            }

            entry?.let {
                historyResults.add(it)
            }
        }

        results.addAll(historyResults)
        return results
    }

    /**
     * Converts a chosen result into a history row, or returns null when it should not or cannot be
     * stored. All rows carry WGS84 coordinates, converted from LV95 where needed, and entryType
     * and type select how mergeResults rebuilds them.
     */
    private suspend fun createHistoryEntry(
        result: SearchResult,
        fallbackName: String,
    ): SearchHistoryEntry? {
        return when (result) {
            // Categories and layers are not added to the history
            is SearchResult.CategorySearchResult, is SearchResult.LayerSearchResult -> {
                null
            }
            is SearchResult.CoordSearchResult -> {
                val coords = result.coords
                val wgsCoords = coords.toLegacyCoordinate()
                    .let { CoordinateSystemHelper.lv95ToWgs84(it) }
                // Joining east and north with an underscore gives the same id each time the same
                // coordinate is picked.
                val locationID = "${coords.east}_${coords.north}"
                // The title is the caller's fallbackName, because a coordinate has no name. The
                // subtitle is the coordinate formatted for the app's coordinate system.
                SearchHistoryEntry(
                    entryId = locationID,
                    entryType = SearchHistoryEntryType.SEARCH,
                    title = fallbackName,
                    subtitle = coords.formatForCoordinateSystem(context = getApplication<Application>()),
                    type = "coord",
                    subtype = null,
                    coordinates = wgsCoords,
                    poiClass = null,
                    poiSubclass = null,
                    apiId = null,
                    stationId = null,
                    weatherId = null,
                    geometryJson = null,
                    localizedDisplayType = null,
                )
            }
            is SearchResult.RemoteSearchResult -> {
                // A remote result without a coordinate is not recorded at all.
                val locationCoordinates = result.entry.coordinate ?: return null
                val coordinate = Wgs84Coordinate(
                    latitude = locationCoordinates.latitude,
                    longitude = locationCoordinates.longitude,
                )
                val title = result.entry.title ?: fallbackName
                // The id falls back in steps: a non-empty entry id first, then apiId, then the
                // title. So an entry with an empty id and no apiId is keyed by its title.
                val entryID = result.entry.id.ifEmpty {
                    result.entry.apiId ?: title
                }
                // The geometry is stored as JSON through a Moshi adapter that includes
                // SearchResultGeometry's custom type adapter. A serialization error stores null
                // instead of dropping the whole entry.
                val geometry = result.entry.geometry?.let {
                    try {
                        val moshi = Moshi.Builder().add(SearchResultGeometry.typeAdapter).build()
                        val jsonAdapter = moshi.adapter(SearchResultGeometry::class.java)
                        jsonAdapter.toJson(it)
                    } catch (e: Exception) {
                        null
                    }
                }
                // The localized display type uses the language from the language_key string
                // resource, not the languageKey passed to doSearch.
                SearchHistoryEntry(
                    entryId = entryID,
                    entryType = SearchHistoryEntryType.SEARCH,
                    title = title,
                    subtitle = result.entry.subtitle,
                    type = result.entry.type,
                    subtype = result.entry.subType,
                    coordinates = coordinate,
                    poiClass = result.entry.poiClass,
                    poiSubclass = result.entry.poiSubclass,
                    apiId = result.entry.apiId,
                    stationId = result.entry.stationId,
                    weatherId = result.entry.weatherId,
                    geometryJson = geometry,
                    localizedDisplayType = result.entry.displayType.getByLanguage(
                        getApplication<Application>().getString(
                            R.string.language_key,
                        )
                    ),
                )
            }
            is SearchResult.FavoriteSearchResult -> {
                // A favorite needs both an LV95 coordinate and a swisstopoId; if either is
                // missing, nothing is stored.
                val locationCoordinates = result.location.coordinate?.toLegacyCoordinate()
                    ?: return null
                val wgsCoords = CoordinateSystemHelper.lv95ToWgs84(locationCoordinates)
                val title = result.location.label?.title ?: fallbackName
                // The swisstopoId is stored as text and passed back to getFavoriteLocation through
                // toLongOrNull when the history is merged.
                SearchHistoryEntry(
                    entryId = result.location.swisstopoId?.toString() ?: return null,
                    entryType = SearchHistoryEntryType.FAVORITE,
                    title = title,
                    subtitle = result.location.label?.subtitle,
                    type = null,
                    subtype = null,
                    coordinates = wgsCoords,
                    poiClass = null,
                    poiSubclass = null,
                    apiId = null,
                    stationId = null,
                    weatherId = null,
                    geometryJson = null,
                    localizedDisplayType = null,
                )
            }
            is SearchResult.LocalSearchResult -> {
                // Offline locations are keyed by title, with entryType SEARCH and a null type.
                // mergeResults therefore rebuilds them as remote results rather than offline ones.
                val locationCoordinates = result.location.coordinate?.toLegacyCoordinate()
                    ?: return null
                val wgsCoords = CoordinateSystemHelper.lv95ToWgs84(locationCoordinates)
                val title = result.location.label?.title ?: fallbackName
                SearchHistoryEntry(
                    entryId = title,
                    entryType = SearchHistoryEntryType.SEARCH,
                    title = title,
                    subtitle = result.location.label?.subtitle,
                    type = null,
                    subtype = null,
                    coordinates = wgsCoords,
                    poiClass = null,
                    poiSubclass = null,
                    apiId = null,
                    stationId = null,
                    weatherId = null,
                    geometryJson = null,
                    localizedDisplayType = null,
                )
            }
            is SearchResult.TourSearchResult -> {
                // The tour is reloaded because the overview holds no waypoints. Its first
                // waypoint's coordinate becomes the entry position, so a tour that is gone or has
                // no waypoints is not recorded.
                val tour = tourDao.getTour(result.tour.id) ?: return null
                val wgsCoords = tour.waypoints.firstOrNull()?.coordinate
                    ?.let { CoordinateSystemHelper.lv95ToWgs84(it) }
                    ?: return null
                // The numeric tour id becomes the text entryId that mergeResults parses back with
                // toLongOrNull.
                SearchHistoryEntry(
                    entryId = result.tour.id.toString(),
                    entryType = SearchHistoryEntryType.TOUR,
                    title = result.tour.title,
                    subtitle = null,
                    type = null,
                    subtype = null,
                    coordinates = wgsCoords,
                    poiClass = null,
                    poiSubclass = null,
                    apiId = null,
                    stationId = null,
                    weatherId = null,
                    geometryJson = null,
                    localizedDisplayType = null,
                )
            }
        }
    }

    /**
     * Activating runs a search with whatever query is stored, which shows the history if the query
     * is blank. Deactivating clears the results, and the search Job is not returned.
     */
    fun setSearchActive(active: Boolean, languageKey: String, location: Location? = null) {
        _activeFlow.value = active
        if (active) {
            doSearch(
                languageKey = languageKey,
                location = location,
            )
        } else {
            clearResults()
        }
    }

    /**
     * The error is cleared right away, because doSearch itself only clears it once the latest
     * search succeeds.
     */
    fun retrySearch(languageKey: String, location: Location?) {
        _errorFlow.value = null
        doSearch(
            languageKey = languageKey,
            location = location,
        )
    }

    /**
     * Each call starts a new search without cancelling earlier ones; those are only ignored
     * through the counter.
     */
    fun onQueryChanged(
        inputText: String,
        languageKey: String,
        location: Location?,
    ) {
        // Surrounding whitespace and every apostrophe are removed, so for example "  l'Isle " is
        // searched as "lIsle".
        searchQuery = inputText.trim().replace("'", "")
        doSearch(
            languageKey = languageKey,
            location = location,
        )
    }

    /**
     * The write runs on the IO dispatcher without blocking the caller. Results that
     * createHistoryEntry rejects are silently not stored.
     */
    fun addSearchHistoryEntry(result: SearchResult, fallbackName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val historyEntry: SearchHistoryEntry = createHistoryEntry(
                result = result,
                fallbackName = fallbackName,
            ) ?: return@launch
            historyDao.addSearchHistoryEntry(historyEntry)
        }
    }

    private fun clearResults() {
        // Bumping the counter makes every search still in flight fail the staleness check, so none
        // can overwrite the empty list set here.
        searchCounter++
        _loadingFlow.value = false
        _resultFlow.value = SearchResults(emptyList())
        _errorFlow.value = null
    }
}
