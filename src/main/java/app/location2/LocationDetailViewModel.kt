/*
 * Backs a location detail sheet: it turns a Location into a map waypoint marked as a favorite or
 * not, loads its altitude and derives daylight data from that altitude. A location comes in either
 * directly or from a tapped coordinate through the location service, and both paths end in
 * updateLocationFromDatabase, which checks the favorite repository and posts a
 * NearestLocationState. Altitude results go into the events LiveData, and the collector started by
 * loadDaylight turns each one into a ResourceState in the daylight StateFlow, so daylight only
 * updates after loadDaylight has run. The public flags usesCurrentLocation and hasPendingUpdate
 * steer how a location is matched against stored favorites.
 */
package app.location2

import android.app.Application
import android.util.Log
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.elevation.AssetElevationDatasource
import app.retrofit.cron.ResourceState
import app.storage.LocationDatabaseRepository
import app.storage.TagDatabaseRepository
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.daylight.Daylight
import ch.admin.swisstopo.app.shared.daylight.DaylightManager
import ch.admin.swisstopo.app.shared.database.TagType
import ch.admin.swisstopo.net.model.location.Altitude
import ch.admin.swisstopo.net.model.location.Location
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import app.location2.Waypoint2.Waypoint as MapWaypoint
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import location.LocationServiceController

class LocationDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val favoriteRepository: LocationDatabaseRepository = LocationDatabaseRepository.getInstance(application)
    /**
     * The service is created on first access through the locationService getter, and only the
     * nearby lookup and the altitude load use it.
     */
    private val locationServiceLazy: Lazy<LocationServiceController> = lazy { createLocationService(application) }
    private val tagRepository: TagDatabaseRepository = TagDatabaseRepository.getInstance(application)

    private val locationService: LocationServiceController
        get() = locationServiceLazy.value

    /**
     * The result of create is asserted non-null, so a null return throws while the view model is
     * being constructed.
     */
    private val daylightManager = DaylightManager.create(AssetElevationDatasource(application.applicationContext))!!

    private val mutableStateLiveData = MutableLiveData<NearestLocationState>()
    private val stateLiveData: LiveData<NearestLocationState> = mutableStateLiveData

    private val mutableEventsLiveData = MutableLiveData<ElevationResult>()
    /**
     * Unlike state, this is exposed through events with its mutable type.
     */
    private val eventsLiveData: MutableLiveData<ElevationResult> = mutableEventsLiveData

    /**
     * Holds Loading until the daylight collector has handled its first ElevationResult.
     */
    private val mutableDaylightFlow = MutableStateFlow<ResourceState<Daylight>>(ResourceState.Loading)
    private val daylightFlow: StateFlow<ResourceState<Daylight>> = mutableDaylightFlow.asStateFlow()

    /**
     * Keeps the running daylight collector so that the next loadDaylight call can cancel it.
     */
    private var loadJob: Job? = null

    /**
     * When true, a favorite found by swisstopoId is used only if its coordinate equals the
     * location's coordinate. This class sets it only to true, in updateNearbyLocation.
     */
    var usesCurrentLocation: Boolean = false
    /**
     * When true, a location without a database id skips the favorite lookup and is shown as not a
     * favorite. Nothing in this class assigns it.
     */
    var hasPendingUpdate: Boolean = false

    val events: MutableLiveData<ElevationResult>
        get() = eventsLiveData
    val state: LiveData<NearestLocationState>
        get() = stateLiveData
    val daylight: StateFlow<ResourceState<Daylight>>
        get() = daylightFlow

    private fun createLocationService(application: Application): LocationServiceController {
        return LocationServiceController
            .get(application.applicationContext)
    }

    /**
     * Wraps a known altitude as a Success so that a running daylight collector computes daylight
     * from it without a service call.
     */
    fun postAltitude(altitude: Double) {
        mutableEventsLiveData.postValue(ElevationResult.Success(Altitude(altitude)))
    }

    fun loadLocationDetails(location: Location) {
        updateLocationFromDatabase(location)
    }

    /**
     * After the row is updated, the waypoint currently shown is reloaded so that the posted state
     * reflects the stored title and subtitle. Nothing is reloaded unless the state is a Success.
     */
    fun updateFavoriteLocation(id: Long, title: String, subtitle: String) {
        viewModelScope.launch(Dispatchers.IO) {
            favoriteRepository.updateFavoriteLocation(id, title, subtitle)
            state.value?.let { viewState ->
                if (viewState is NearestLocationState.Success) {
                    updateLocationFromDatabase(viewState.data.mapLocation)
                }
            }
        }
    }

    /**
     * Resolves the waypoint on the IO dispatcher and posts it with postValue. For example, an id
     * of 5 whose row exists gives a favorite built from the stored row plus its color. A missing
     * row gives a plain, non-favorite waypoint.
     */
    private fun updateLocationFromDatabase(location: Location) {
        viewModelScope.launch(Dispatchers.IO) {
            val result: MapWaypoint
            val sharedLibFavDbId = location.sharedLibFavDbId
            // An id of 0 is treated the same as no id.
            if (sharedLibFavDbId != null && sharedLibFavDbId != 0L) {
                // The location is already deserialized from database, get the color from the DB
                val dbLocation = favoriteRepository.getFavoriteLocation(sharedLibFavDbId)
                if (dbLocation != null) {
                    val color = favoriteRepository.getFavoriteColor(dbLocation.id)
                    result = MapWaypoint(Location.fromDatabase(dbLocation), true, color)
                } else {
                    result = MapWaypoint(location, false)
                }
            } else {
                // The location is not yet deserialized from database (calculated from the location service), check if this location hasn't already been added to the favorites
                if (hasPendingUpdate) {
                    result = MapWaypoint(location, false)
                } else {
                    // A null swisstopoId is looked up as -1.
                    val dbLocationId = favoriteRepository.getFavoriteLocationId(location.swisstopoId ?: -1L)
                    if (dbLocationId != null) {
                        val dbLocation = favoriteRepository.getFavoriteLocation(dbLocationId)
                        if (dbLocation != null) {
                            // For example, with usesCurrentLocation true, a tapped point whose
                            // coordinate differs from the stored favorite keeps the computed
                            // location and is not shown as a favorite.
                            if (!usesCurrentLocation || location.coordinate == dbLocation.coordinate) {
                                // If we already have that location in our favorite, we select that one instead
                                val color = favoriteRepository.getFavoriteColor(dbLocation.id)
                                result = MapWaypoint(Location.fromDatabase(dbLocation), true, color)
                            } else {
                                result = MapWaypoint(location, false)
                            }
                        } else {
                            result = MapWaypoint(location, false)
                        }
                    } else {
                        result = MapWaypoint(location, false)
                    }
                }
            }
            mutableStateLiveData.postValue(NearestLocationState.Success(result))
        }
    }

    /**
     * Posts Loading first. A null result that comes without an exception posts nothing further, so
     * the state stays Loading. Exceptions other than the two caught here are not handled in this
     * method.
     */
    fun updateNearbyLocation(clickCoordinate: Lv95Coordinate, clickRadius: Int, retry: Boolean) {
        mutableStateLiveData.postValue(NearestLocationState.Loading)
        viewModelScope.launch {
            var errorMessage: Int? = null
            try {
                val location = locationService
                    .getClosestLocation(clickCoordinate.east, clickCoordinate.north, clickRadius)
                location?.also {
                    // A location without a label gets its defaults applied and is then matched by
                    // coordinate through usesCurrentLocation.
                    if (location.label == null) {
                        location.applyDefaults(getApplication())
                        usesCurrentLocation = true
                    }
                    updateLocationFromDatabase(location)
                }
            } catch (ioExc: IOException) {
                Log.e(TAG, ioExc.message, ioExc)
                errorMessage = R.string.error_loading_data_network_retry
            } catch (exc: retrofit2.HttpException) {
                Log.e(TAG, exc.message, exc)
                errorMessage = R.string.error_loading_data_generic_retry
            }

            errorMessage?.let {
                // With retry set, the Error keeps the coordinate and radius so the lookup can be
                // repeated. Otherwise a location is built from the tapped coordinate and resolved
                // like a service result.
                if (retry) {
                    mutableStateLiveData.postValue(NearestLocationState.Error(clickCoordinate, clickRadius, it))
                } else {
                    // We got no details from the location service, we create it ourselves from the clicked coordinate
                    val location = Location.create(getApplication(), clickCoordinate)
                    usesCurrentLocation = true
                    updateLocationFromDatabase(location)
                }
            }
        }
    }

    /**
     * Inserts the row, reads the color stored for the new id, and posts a favorite waypoint whose
     * location carries that id, so that later updates and removals find the row.
     */
    fun addLocationFavorite(location: Location) {
        viewModelScope.launch(Dispatchers.IO) {
            val locationDb = Location.toDatabase(location)
            val locationId = favoriteRepository.addFavoriteLocation(locationDb)
            val color = favoriteRepository.getFavoriteColor(locationId)
            val updatedLocation = location.copy(sharedLibFavDbId = locationId)
            mutableStateLiveData.postValue(NearestLocationState.Success(MapWaypoint(updatedLocation, true, color)))
        }
    }

    /**
     * Loading is posted before the lookup. A Failure keeps the location so the daylight error
     * retry can repeat this call for the same place.
     */
    fun loadAltitude(location: Location) {
        viewModelScope.launch(Dispatchers.IO) {
            mutableEventsLiveData.postValue(ElevationResult.Loading)
            try {
                val altitude = locationService.getAltitude(location.coordinate.east, location.coordinate.north)
                withContext(Dispatchers.Main) {
                    mutableEventsLiveData.postValue(ElevationResult.Success(altitude))
                }
            }
            catch (exc: Exception) {
                withContext(Dispatchers.Main) {
                    mutableEventsLiveData.postValue(ElevationResult.Failure(location, exc))
                }
            }
        }
    }

    /**
     * The previous collection is cancelled before a new one starts. LiveData.asFlow first delivers
     * the current value, if one exists, so an altitude that is already known is converted straight
     * away.
     */
    fun loadDaylight(location: Location) {
        loadJob?.cancel()
        val job = viewModelScope.launch(Dispatchers.Default) {
            val collector = DaylightCollector(location)
            mutableEventsLiveData.asFlow().collect(collector)
        }
        loadJob = job
    }

    fun removeLocationFavorite(location: Location) {
        viewModelScope.launch(Dispatchers.IO) {
            // The database id comes from sharedLibFavDbId, or else from a lookup by swisstopoId.
            // If neither yields an id, nothing is removed or posted.
            val locationDatabaseId = location.sharedLibFavDbId ?: location.swisstopoId?.let { favoriteRepository.getFavoriteLocationId(it) } ?: return@launch
            // The location's tags are cleared before its favorite row is removed.
            tagRepository.setTags(arrayListOf(), locationDatabaseId, TagType.LOCATION)
            favoriteRepository.removeFavoriteLocation(locationDatabaseId)
            val updatedLocation = location.copy(sharedLibFavDbId = null)
            mutableStateLiveData.postValue(NearestLocationState.Success(MapWaypoint(updatedLocation, false)))
        }
    }

    /**
     * Converts each ElevationResult into a daylight ResourceState for the one location given when
     * loadDaylight was called.
     */
    private inner class DaylightCollector(private val location: Location) : FlowCollector<ElevationResult> {

        override suspend fun emit(value: ElevationResult) {
            handleResult(value)
        }

        private suspend fun handleResult(result: ElevationResult) {

            val newState = when(result) {
                is ElevationResult.Failure -> {
                    // The retry action calls loadAltitude again, and its new results flow back
                    // through this same collector.
                    ResourceState.Error(result.exception) { loadAltitudeForError(result) }
                }
                ElevationResult.Loading -> {
                    ResourceState.Loading
                }
                is ElevationResult.Success -> {
                    // Daylight is computed for the moment the result arrives, using the altitude's
                    // value and the location's coordinate. A null result from getDaylight throws.
                    val daylight = daylightManager.getDaylight(location.coordinate.toCoord(), result.altitude.altitude, Date())!!
                    ResourceState.Result(daylight)
                }
            }

            mutableDaylightFlow.value = newState
        }

        private fun loadAltitudeForError(result: ElevationResult.Failure) {
            loadAltitude(result.location)
        }
    }

    sealed class NearestLocationState {
        object Loading : NearestLocationState()

        data class Success(
            val data: MapWaypoint
        ) : NearestLocationState()

        /**
         * Carries the lookup's coordinate and radius so that a retry can call the same lookup
         * again.
         */
        data class Error(
            val coordinate: Lv95Coordinate,
            val radius: Int,
            @StringRes val errorMessage: Int?
        ) : NearestLocationState()
    }

    // The names the location detail sheet uses.
    val altitudeState: LiveData<ElevationResult>
        get() = events
    /**
     * altitudeState and infoState return the same objects as events and daylight.
     */
    val infoState: StateFlow<ResourceState<Daylight>>
        get() = daylight

    /** The location was looked up from a tapped map point (not handed over as a Location). */
    var isFromMapClick: Boolean = false
    var isBySearch: Boolean = false

    fun setAltitude(altitude: Double) = postAltitude(altitude)

    fun setLocation(location: Location) = loadLocationDetails(location)

    /**
     * Sets isFromMapClick before the nearby lookup. The other wrappers here delegate without
     * changing any state.
     */
    fun loadNearestLocation(coordinate: Lv95Coordinate, radius: Int, retry: Boolean) {
        isFromMapClick = true
        updateNearbyLocation(coordinate, radius, retry)
    }

    /**
     * Starts the daylight collection only. It does not reload the location from the database.
     */
    fun loadDetails(location: Location) = loadDaylight(location)

    fun updateFavorite(id: Long, title: String, subtitle: String) = updateFavoriteLocation(id, title, subtitle)

    fun addFavorite(location: Location) = addLocationFavorite(location)

    fun removeFavorite(location: Location) = removeLocationFavorite(location)

    companion object {
        // Used as the log tag. It is nullable because Class.canonicalName can return null.
        val TAG: String? = LocationDetailViewModel::class.java.canonicalName
    }

}
