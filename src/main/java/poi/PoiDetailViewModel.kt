/*
 * Holds the state behind a point-of-interest detail screen: details, altitude, daylight, a search
 * id, distance from the device and station status, each exposed as a read-only flow. A caller
 * hands a PoiBaseLayerData to loadPoi, which fans out to the individual loaders, and each loader
 * cancels its previous job before starting so the latest POI wins. Daylight is derived from the
 * altitude state rather than fetched on its own, so it depends on loadAltitude having run.
 * Distance and station status are derived flows that follow coordinateFlow and poiDetails
 * respectively.
 */
package poi

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.elevation.AssetElevationDatasource
import app.location2.LocationLiveData
import app.poi.service.MapPoiServiceController
import app.retrofit.cron.ResourceState
import app.retrofit.cron.ResourceState.Error
import app.retrofit.cron.ResourceState.Loading
import app.retrofit.cron.ResourceState.Result
import app.retrofit.cron.flatMapLatestToRetrofitStateFlow
import app.storage.LocationDatabaseRepository
import garrinor.BergbahnenRepository
import ch.admin.swisstopo.app.shared.daylight.Daylight
import ch.admin.swisstopo.app.shared.daylight.DaylightManager
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.net.model.location.Label
import ch.admin.swisstopo.net.model.location.Location
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.poi.data.GarrinorStationPoiDetails
import ch.admin.swisstopo.poi.data.PoiDetails
import ch.admin.swisstopo.poi.data.PoiMetadata
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import location.LocationServiceController

class PoiDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val poiRepository = MapPoiServiceController.getInstance(application.applicationContext)
    private val altitudeRepository = LocationServiceController.getInstance(application.applicationContext)
    private val garrinorRepository = BergbahnenRepository.getApi(application.applicationContext)
    /**
     * The `!!` makes construction of the view model throw if DaylightManager.create returns null.
     */
    private val daylightManager = DaylightManager.create(AssetElevationDatasource(application.applicationContext))!!
    private val locationRepository = LocationDatabaseRepository.get(application.applicationContext)

    /**
     * Handles to the running loads; each loader cancels its own handle first so an older, slower
     * request cannot overwrite a newer result.
     */
    private var daylightJob: Job? = null
    private var poiDetailsJob: Job? = null
    private var altitudeJob: Job? = null

    /**
     * Written by loadPoiDetails and read by distanceToPoi.
     */
    val coordinateFlow = MutableStateFlow<Coord?>(null)
    private val locationProvider = LocationLiveData(application.applicationContext)

    /**
     * Distance in metres between the device location and the POI, or null until both a coordinate
     * and a location are known. WhileSubscribed(5000) keeps the combine running for five seconds
     * after the last collector leaves, so a brief resubscription does not restart it.
     */
    val distanceToPoi =
        combine(coordinateFlow, locationProvider.asFlow()) { coordinate, location ->
            if (coordinate == null || location == null) {
                return@combine null
            }
            // The POI coordinate is converted to EPSG:4326 so that x holds longitude and y
            // latitude, as android.location.Location expects.
            val poiCoordinate = CoordinateConversionHelperInterface.independentInstance()
                .convert(CoordinateSystemIdentifiers.EPSG4326(), coordinate)
            android.location.Location("").apply {
                latitude = poiCoordinate.y
                longitude = poiCoordinate.x
                altitude = poiCoordinate.z
            }.let {
                location.distanceTo(it)
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), null)

    private val poiDetailsFlow = MutableStateFlow<ResourceState<PoiDetails>>(Loading)
    val poiDetails = poiDetailsFlow.asStateFlow()

    private val altitudeFlow = MutableStateFlow<ResourceState<Float>>(Loading)
    val altitude = altitudeFlow.asStateFlow()

    private val daylightFlow = MutableStateFlow<ResourceState<Daylight>>(Loading)
    val daylight = daylightFlow.asStateFlow()

    private val searchIdFlow = MutableStateFlow<String?>(null)
    val searchId = searchIdFlow.asStateFlow()

    /**
     * Altitude is also loaded when only showSun is set, because loadDaylight derives its state
     * from the altitude flow and could otherwise stay Loading.
     */
    fun loadPoi(poi: PoiBaseLayerData, showHeight: Boolean, showSun: Boolean, searchId: String? = null) {
        loadPoiDetails(poi)
        if (showHeight || showSun) {
            loadAltitude(poi)
        }
        if (showSun) {
            loadDaylight(poi)
        }
        loadSearchId(poi, searchId)
    }

    fun loadPoiDetails(poi: PoiBaseLayerData) {
        // Set before the id check so the distance updates even for POIs without any ids.
        coordinateFlow.value = poi.coordinate

        poiDetailsJob?.cancel()
        val poiClass = poi.poiClass
        val poiSubclass = poi.poiSubclass
        val apiId = poi.apiId
        val weatherId = poi.weatherId
        val landmarkId = poi.landmarkId
        // A request is made only when at least one of the three ids exists.
        if (apiId == null && weatherId == null && landmarkId == null) {
            // Nothing to look up details with, so show empty details.
            poiDetailsFlow.value = Result(PoiDetails())
        } else {
            poiDetailsJob = viewModelScope.launch {
                poiDetailsFlow.value = Loading
                try {
                    val poiDetails = poiRepository.getPoiDetails(
                        landmarkId,
                        poiClass,
                        poiSubclass,
                        apiId,
                        weatherId
                    )
                    poiDetailsFlow.value = Result(poiDetails)
                } catch (exception: Exception) {
                    // Rethrowing keeps a cancelled job, such as one replaced by a newer
                    // loadPoiDetails call, from publishing an Error over the newer request's
                    // state.
                    if (exception is CancellationException) throw exception
                    // The retry closure reloads the same POI, which again cancels and replaces
                    // poiDetailsJob.
                    poiDetailsFlow.value = Error(exception,
                        retry = {
                            loadPoiDetails(poi)
                        })
                }
            }
        }
    }

    fun loadSearchId(poi: PoiBaseLayerData, searchId: String?) {
        // An id passed by the caller wins; without one and without a poiClass nothing is written,
        // so searchIdFlow keeps its earlier value. The launched job is not stored, so later calls
        // do not cancel it.
        if (searchId != null) {
            searchIdFlow.value = searchId
        } else if (poi.poiClass != null) {
            viewModelScope.launch {
                fetchSearchId(poi)
            }
        }
    }

    suspend fun resolveSearchId(poi: PoiBaseLayerData): SearchIdResult {
        // A cached id is returned without a network call; a null cache always leads to a fetch.
        searchIdFlow.value?.let { return SearchIdResult.Success(it) }
        return fetchSearchId(poi)
    }

    /**
     * Saves the POI as a favourite location and returns it with the id from addFavoriteLocation
     * set as sharedLibFavDbId. A missing elevation is stored as altitude 0.0.
     */
    suspend fun addLocationFavorite(context: Context, poi: PoiBaseLayerData, poiMetadata: PoiMetadata): Location {
        val coordinate = Lv95Coordinate.fromCoord(poi.coordinate)
        val (poiLabel, poiDetail) = PoiTextResolver.resolveLabels(context, poi, poiMetadata)
        val location = Location(
            lv95Coordinate = coordinate,
            altitude = poi.elevation?.toDouble() ?: 0.0,
            label = Label(poiLabel, poiDetail, null),
        )
        val databaseLocation = Location.toDatabase(location)
        val id = locationRepository.addFavoriteLocation(databaseLocation)
        return location.copy(sharedLibFavDbId = id)
    }

    private suspend fun fetchSearchId(poi: PoiBaseLayerData): SearchIdResult {
        if (poi.poiClass == null) {
            return SearchIdResult.Success(null)
        }
        // The search takes coordinates in EPSG:2056, the Swiss LV95 grid, so the POI coordinate is
        // converted before querying.
        val coordinateConversionHelper = CoordinateConversionHelperInterface.independentInstance()
        val swissCoordinates = coordinateConversionHelper.convert(
            CoordinateSystemIdentifiers.EPSG2056(),
            poi.coordinate
        )
        return try {
            val poiSearchResult = poiRepository.searchPoi(
                poi.poiClass,
                poi.poiSubclass,
                swissCoordinates.x,
                swissCoordinates.y
            )
            val searchResultId = poiSearchResult.id
            searchIdFlow.value = searchResultId
            SearchIdResult.Success(searchResultId)
        } catch (exception: Exception) {
            // Only IOException becomes NetworkError, leaving searchIdFlow untouched so a later
            // resolveSearchId fetches again; any other failure clears the id and counts as a
            // successful lookup with no result.
            if (exception is IOException) {
                SearchIdResult.NetworkError
            } else {
                searchIdFlow.value = null
                SearchIdResult.Success(null)
            }
        }
    }

    /**
     * Success(null) means no id was found; NetworkError lets the caller tell a retryable failure
     * apart from that.
     */
    sealed class SearchIdResult {
        data class Success(val searchId: String?) : SearchIdResult()
        data object NetworkError : SearchIdResult()
    }

    fun loadAltitude(poi: PoiBaseLayerData) {
        val altitude = poi.elevation
        altitudeJob?.cancel()
        // A known elevation is published at once, for example elevation 1432 becomes
        // Result(1432.0f); only otherwise is the altitude looked up by LV95 east and north.
        if (altitude != null) {
            altitudeFlow.value = Result(altitude.toFloat())
        } else {
            altitudeJob = viewModelScope.launch {
                altitudeFlow.value = Loading
                try {
                    val coordinate = Lv95Coordinate.fromCoord(poi.coordinate)
                    val location = altitudeRepository.getAltitude(coordinate.east, coordinate.north)
                    altitudeFlow.value = Result(location.altitude.toFloat())
                } catch (exception: Exception) {
                    if (exception is CancellationException) throw exception
                    altitudeFlow.value = Error(exception,
                        retry = {
                            loadAltitude(poi)
                        })
                }
            }
        }
    }

    fun loadDaylight(poi: PoiBaseLayerData) {
        daylightJob?.cancel()
        // Collecting a StateFlow never completes, so this job lives until the next loadDaylight
        // call or the end of viewModelScope, recomputing daylight on every altitude state.
        daylightJob = viewModelScope.launch(Dispatchers.Default) {
            altitude.collect { altitudeState ->
                val daylightState = when (altitudeState) {
                    is Error -> Error(
                        altitudeState.exception,
                        retry = {
                            loadAltitude(poi)
                        })
                    Loading -> Loading
                    is Result -> {
                        val altitudeValue = altitudeState.data
                        // Daylight is computed for the current time at each altitude emission, and
                        // a null result is turned into an Error.
                        daylightManager.getDaylight(poi.coordinate, altitudeValue.toDouble(), Date())
                            ?.let { Result(it) }
                            ?: Error(IllegalStateException("No daylight for this position"), retry = { loadAltitude(poi) })
                    }
                }
                daylightFlow.value = daylightState
            }
        }
    }

    // Emits the mountain railway stations of loaded POI details, skipping states without any.
    class GarrinorStatusFlow(private val upstream: Flow<ResourceState<PoiDetails>>) :
        Flow<List<GarrinorStationPoiDetails>> {
        /**
         * Each upstream state passes through GarrinorStationCollector, which filters and maps it
         * before it reaches the downstream collector.
         */
        override suspend fun collect(collector: FlowCollector<List<GarrinorStationPoiDetails>>) =
            upstream.collect(GarrinorStationCollector(collector))

        private class GarrinorStationCollector(
            private val collector: FlowCollector<List<GarrinorStationPoiDetails>>,
        ) : FlowCollector<ResourceState<PoiDetails>> {
            override suspend fun emit(value: ResourceState<PoiDetails>) {
                // Emits only when getDataOrNull() yields details with a non-null station list;
                // every other state is dropped without an emission.
                value.getDataOrNull()?.garrinor?.garrinorStationen?.let {
                    collector.emit(it)
                }
            }
        }
    }

    /**
     * A status request follows each station list emitted, so nothing is fetched for POIs whose
     * details carry no stations.
     */
    val garrinorStatus = GarrinorStatusFlow(poiDetails).flatMapLatestToRetrofitStateFlow { stations ->
        garrinorRepository.getStatus()
    }

}
