/*
 * Backs a GPS detail view with two flows. loadNearestLocation converts a device fix from WGS84 to
 * LV95 and publishes a loading state. It then asks the location service for the closest location
 * in the given layer and publishes a result or error state through state. Fixes within 100 meters
 * of the last fix that produced a result are ignored. addFavorite stores a location on the IO
 * dispatcher, either as a layer location or as a named coordinate, and emits it with its new
 * database id through selectedLocation.
 */
package gps

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.livedata.SingleLiveEvent
import app.location2.Waypoint2.GpsWaypoint
import app.storage.LocationDatabaseRepository
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.net.model.location.Location
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import location.LocationServiceController
import location.ServerException as ResponseException

class GpsDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val database: app.storage.LocationDatabaseRepository =
        app.storage.LocationDatabaseRepository.getInstance(application)

    /**
     * Created on first use, so the controller is only obtained once a lookup runs.
     */
    private val service: LocationServiceController by lazy {
        LocationServiceController.get(application.applicationContext)
    }

    private val _gpsState = MutableLiveData<GpsState>()
    val state: LiveData<GpsState> = _gpsState

    val selectedLocation: app.livedata.SingleLiveEvent<Location> = app.livedata.SingleLiveEvent<Location>()

    /**
     * Set only after a result arrives, so failed or empty lookups never block a retry at the same
     * spot.
     */
    private var lastLocation: android.location.Location? = null

    fun addFavorite(
        context: Context,
        location: Location?
    ) {
        location ?: return

        viewModelScope.launch(Dispatchers.IO) {
            // A nonzero swisstopoId marks a layer location; a null or 0 id falls through to saving
            // raw coordinates.
            val newDbId = if (location.swisstopoId != null && location.swisstopoId != 0L) {
                // swisstopo layer -> internal locations
                val dbLocation = Location.toDatabase(location)
                database.addFavoriteLocation(dbLocation)
            } else {
                // add as own coordinates
                val internalCoordinate =
                    CoordinateSystemHelper.lv95ToWgs84(location.coordinate.toLegacyCoordinate())
                val name = context.getString(R.string.waypoint)
                database.addFavoriteLocationFromCoordinate(internalCoordinate, name, location.altitude ?: 0.0)
            }

            // postValue is needed because this runs on an IO thread; the copy carries the new
            // database id to observers.
            selectedLocation.postValue(location.copy(sharedLibFavDbId = newDbId))
        }
    }

    sealed class GpsState {
        data class LoadingState(
            val gpsLocationDetails: GpsWaypoint
        ) : GpsState() {
            override fun toString(): String {
                return "LOADING(gpsLocationDetails=$gpsLocationDetails)"
            }
        }

        data class ResultState(
            val gpsLocationDetails: GpsWaypoint
        ) : GpsState() {
            override fun toString(): String {
                return "RESULT(gpsLocationDetails=$gpsLocationDetails)"
            }
        }

        data class ErrorState(
            val gpsLocationDetails: GpsWaypoint,
            val errorString: Int?
        ) : GpsState() {
            override fun toString(): String {
                return "ERROR(gpsLocationDetails=$gpsLocationDetails, errorString=$errorString)"
            }
        }
    }

    /**
     * Example: a fix 80 m from lastLocation returns here without emitting any state, while one 150
     * m away triggers a new lookup.
     */
    fun loadNearestLocation(loc: android.location.Location, locationLayerId: Int) {
        if (lastLocation != null && lastLocation!!.distanceTo(loc) <= 100) {
            // location without considerable change -> don't request again
            return
        }

        val wgs84 = Wgs84Coordinate(loc.getLatitude(), loc.getLongitude())
        val lv95 = CoordinateSystemHelper.wgs84ToLv95(wgs84);
        val lv95Coordinate = Lv95Coordinate.fromLegacy(lv95)

        // Assigning value directly requires the main thread, so callers must invoke this from it.
        _gpsState.value = GpsState.LoadingState(
            GpsWaypoint(null, loc)
        )

        // viewModelScope runs on the main dispatcher, so the state assignments below need no
        // postValue.
        viewModelScope.launch {
            var errorMessage: Int? = null
            try {
                val closestLocation = service.getClosestLocation(lv95Coordinate.east, lv95Coordinate.north, locationLayerId)

                // A null result leaves state at LoadingState and lastLocation unchanged.
                closestLocation?.let { res ->
                    _gpsState.value = GpsState.ResultState(
                        GpsWaypoint(res, loc)
                    )
                    lastLocation = loc
                }

            } catch (e: IOException) {
                errorMessage = R.string.error_loading_data_network_retry
                Log.e(TAG, e.message, e)
            } catch (e: ResponseException) {
                errorMessage = R.string.error_loading_data_generic_retry
                Log.e(TAG, e.message, e)
            }

            // Only IOException and ResponseException become an ErrorState; any other exception
            // escapes the coroutine.
            errorMessage?.let { err ->
                _gpsState.value = GpsState.ErrorState(
                    GpsWaypoint(null, loc),
                    errorMessage
                )
            }
        }
    }

    companion object {
        private const val TAG = "GpsDetailSheet"
    }
}
