package app.storage

import android.content.Context
import app.mapui.ElevationProviderHolder
import app.mapui.IsoDateFormatter
import support.SingletonHolder as SettingsKey
import ch.admin.swisstopo.app.shared.database.Location
import ch.admin.swisstopo.app.shared.database.LocationDatabase
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances are built only through the companion object, which
 * passes the constructor reference to SettingsKey with a Context argument.
 */
class LocationDatabaseRepository private constructor(
    context: Context,
) {
    /**
     * Opens the favorites SQLite file under the app's database directory, wiring in the ISO date
     * formatter and the elevation provider for the same Context; the !! throws a
     * NullPointerException if locationDatabase returns null, so construction fails instead of
     * leaving a null database.
     */
    val database = LocationDatabase.locationDatabase(
        path = context.getDatabasePath("favoritesDb.sqlite").absolutePath,
        dateDelegate = IsoDateFormatter.getInstance(context),
        elevationProvider = ElevationProviderHolder.getElevationProvider(context)
    )!!

    /**
     * The color methods switch to Dispatchers.IO for the database call, while the location methods
     * below use coroutineScope, which does not change dispatcher, so those calls run on whatever
     * dispatcher the caller is using.
     */
    suspend fun getFavoriteColor(markerResourceId: Long): UserColor? = withContext(Dispatchers.IO) {
        return@withContext database.getFavoriteColor(markerResourceId)
    }

    suspend fun setFavoriteColor(markerResourceId: Long, color: UserColor) = withContext(Dispatchers.IO) {
        return@withContext database.setFavoriteColor(markerResourceId, color)
    }

    suspend fun setDefaultColor(color: UserColor) = withContext(Dispatchers.IO) {
        return@withContext database.setDefaultColor(color)
    }

    suspend fun isStandard(markerColor: Long): Boolean = withContext(Dispatchers.IO) {
        return@withContext database.isStandardColor(markerColor)
    }

    suspend fun addFavoriteLocation(
        location: Location,
    ): Long = coroutineScope {
        return@coroutineScope database.addFavoriteLocation(location)
    }

    /**
     * The Long result is passed straight through from the database call, as with
     * addFavoriteLocation.
     */
    suspend fun addFavoriteLocationFromCoordinate(
            coordinate: Wgs84Coordinate,
            name: String,
            elevation: Double
    ): Long = coroutineScope {
        return@coroutineScope database.addFavoriteLocationFromCoordinate(coordinate, name, elevation)
    }

    suspend fun updateFavoriteLocation(locationId: Long, title: String, description: String) = coroutineScope {
        return@coroutineScope database.updateFavoriteLocationLabel(
                locationId,
                title,
                description
        )
    }

    suspend fun getAllFavoriteLocations() = coroutineScope {
        return@coroutineScope database.getAllFavoriteLocations()
    }

    suspend fun getFavoriteLocationId(swisstopoId: Long) = coroutineScope {
        // Looks up the favorite by its swisstopo ID and returns only its local id, or null when no
        // favorite matches.
        return@coroutineScope database.getFavoriteSwisstopoLocation(swisstopoId)?.id
    }

    suspend fun getFavoriteLocation(locationId: Long) = coroutineScope {
        return@coroutineScope database.getFavoriteLocalLocation(locationId)
    }

    suspend fun removeFavoriteLocation(locationId: Long) = coroutineScope {
        return@coroutineScope database.removeFavoriteLocation(locationId)
    }

    /**
     * Only the format's value is handed to the database, not the ExportFormat itself.
     */
    suspend fun exportLocations(locations: ArrayList<Location>, format: ExportFormat) = coroutineScope {
        return@coroutineScope database.exportLocations(locations, format.value)
    }

    suspend fun searchFavorites(searchValue: String): List<Location> = coroutineScope {
        return@coroutineScope database.searchFavoriteLocations(searchValue)
    }

    /**
     * Unlike exportLocations, takes no format and calls the database's KML line export.
     */
    suspend fun exportLocationsAsLine(locations: ArrayList<Location>) = coroutineScope {
        return@coroutineScope database.exportKmlLine(locations)
    }

    suspend fun importLocations(content: String, fileFormat: ExportFormat) = coroutineScope {
        // The when has no else branch and sends KML to importKml and GPX to importGpx, passing the
        // raw file content unchanged.
        return@coroutineScope when (fileFormat) {
            ExportFormat.KML -> database.importKml(content)
            ExportFormat.GPX -> database.importGpx(content)
        }
    }

    companion object: SettingsKey<LocationDatabaseRepository, Context>(::LocationDatabaseRepository)
}
