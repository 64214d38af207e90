/*
 * Saves a location as a favorite through the database repository, converting it to database form
 * first and returning the repository's Long result.
 */
package geology.poi

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.storage.LocationDatabaseRepository
import ch.admin.swisstopo.net.model.location.Location

class LocationViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = LocationDatabaseRepository.getInstance(application)

    suspend fun loadLocation(location: Location): Long = repository.addFavoriteLocation(Location.toDatabase(location))

}
