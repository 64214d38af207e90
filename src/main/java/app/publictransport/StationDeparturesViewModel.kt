/*
 * Holds the departures repository for one selected station and a live distance to a point set by
 * the caller. setUserCoord stores that point, and the device location stream is combined with it.
 * The point is converted to WGS84 and measured with Location.distanceTo. The distance stays null
 * until both a point and a location exist.
 */
package app.publictransport

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.departures.StationDeparturesRepository
import app.location2.LocationLiveData
import app.services.ApiServices
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Simple Repository Holder for Station Departures Screen
 */
class StationDeparturesViewModel(application: Application): AndroidViewModel(application) {

    private val repository = ApiServices(application.applicationContext).departuresModule

    /**
     * Runs in viewModelScope, so its work is cancelled when the ViewModel is cleared.
     */
    val departures = StationDeparturesRepository(
        departuresModule = repository,
        coroutineScope = viewModelScope,
    )

    /**
     * Despite the name, this holds the target point, and the distance is measured from the device
     * location to it.
     */
    private val userCoordinate = MutableStateFlow<Coord?>(null)

    private val locationProvider = LocationLiveData(application.applicationContext)

    /**
     * combine emits only after both flows have produced a value; until then the state is the
     * initial null.
     */
    val distanceToPoi: StateFlow<Float?> = combine(
        userCoordinate,
        locationProvider.asFlow(),
    ) { userCoord, userLocation ->
        if (userCoord != null && userLocation != null) {
            // EPSG4326 is longitude/latitude, hence x goes to longitude and y to latitude below.
            val departrureCoord = CoordinateConversionHelperInterface.independentInstance()
                .convert(CoordinateSystemIdentifiers.EPSG4326(), userCoord)

            val departureLocation = Location("").apply {
                this.latitude = departrureCoord.y
                this.longitude = departrureCoord.x
                this.altitude = departrureCoord.z
            }

            // Android returns the distance in metres.
            userLocation.distanceTo(departureLocation)
        } else null
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun setUserCoord(coord: Coord) {
        userCoordinate.value = coord
    }

    fun selectStation(stationId: Long) {
        departures.setStationId(stationId)
    }
}
