/*
 * Loads favourite locations from the location repository into a StateFlow and refreshes it after
 * imports and removals. Exports run on Dispatchers.IO in viewModelScope. They turn the
 * repository's text for one favourite or all favourites into a user-chosen document, or into a
 * cache file shared through FileProvider. Removal clears a location's tags before deleting the
 * favourite.
 */
package favorites

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.storage.ExportFormat
import app.storage.LocationDatabaseRepository
import app.storage.TagDatabaseRepository
import ch.admin.swisstopo.app.shared.database.Location
import ch.admin.swisstopo.app.shared.database.TagType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

class FavoritesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: LocationDatabaseRepository =
        LocationDatabaseRepository.getInstance(application.applicationContext)

    private val tagRepository: TagDatabaseRepository =
        TagDatabaseRepository.getInstance(application.applicationContext)

    /**
     * Only reloadFavorites writes this, replacing the whole list each time.
     */
    private val locationsState = MutableStateFlow<List<Location>>(emptyList())

    val locations: StateFlow<List<Location>> = locationsState.asStateFlow()

    /**
     * Observers see an empty list until this first background query finishes.
     */
    init {
        reloadFavorites()
    }

    fun exportFavorite(destinationUri: Uri, type: ExportFormat, id: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null export result ends the coroutine and leaves the destination untouched.
            val data = getLocationForExport(type, id) ?: return@launch
            writeExport(destinationUri, data)
        }
    }

    fun exportFavorites(destinationUri: Uri, type: ExportFormat) {
        viewModelScope.launch(Dispatchers.IO) {
            val data = getAllLocationsForExport(type) ?: return@launch
            writeExport(destinationUri, data)
        }
    }

    /** A destination that cannot be opened or written is left as it is. */
    private fun writeExport(destinationUri: Uri, data: String) {
        val contentResolver = getApplication<Application>().contentResolver
        try {
            // A null stream writes nothing. The use block closes the stream even if write throws,
            // and toByteArray encodes as UTF-8.
            contentResolver.openOutputStream(destinationUri)?.use { it.write(data.toByteArray()) }
        } catch (e: IOException) {
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun getAllLocationsForExport(type: ExportFormat): String? {
        // These run on the caller's dispatcher; the export methods call them from Dispatchers.IO.
        val locations = repository.getAllFavoriteLocations()
        return repository.exportLocations(locations, type)
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun getLocationForExport(type: ExportFormat, id: Long): String? {
        val location = repository.getFavoriteLocation(id) ?: return ""
        // Wrapping the single location in a list lets the same export routine serve one favourite
        // and all favourites.
        val locations = arrayListOf(location)
        return repository.exportLocations(locations, type)
    }

    suspend fun importFavorites(sourceUri: Uri, type: ExportFormat): Boolean {
        val contentResolver = getApplication<Application>().contentResolver
        // The whole source is read into memory as text before it is handed to the repository.
        val stream = contentResolver.openInputStream(sourceUri) ?: return true
        val data = stream.bufferedReader().use { it.readText() }
        // -1 from the repository is the failure signal. Any other count counts as success.
        if (repository.importLocations(data, type) == -1L) {
            return false
        }
        // reloadFavorites starts its own coroutine, so true is returned before the refreshed list
        // reaches locations.
        reloadFavorites()
        return true
    }

    fun reloadFavorites() {
        // Each call launches a separate query. Overlapping calls each overwrite the state, and the
        // last to finish wins.
        viewModelScope.launch(Dispatchers.IO) {
            val favorites = repository.getAllFavoriteLocations()
            locationsState.update { favorites }
        }
    }

    fun removeLocationFavorite(location: Location) {
        viewModelScope.launch(Dispatchers.IO) {
            // The tags are cleared first by setting an empty list for this id, then the favourite
            // is deleted and the list reloaded.
            tagRepository.setTags(arrayListOf(), location.id, TagType.LOCATION)
            repository.removeFavoriteLocation(location.id)
            reloadFavorites()
        }
    }

    /**
     * A share intent (ACTION_SEND) for one favourite, exported as [type] into a cache file named
     * [fileName] and handed over through the app's FileProvider. Call from a background thread.
     */
    suspend fun createShareIntent(context: Context, fileName: String, type: ExportFormat, id: Long): Intent {
        val data = getLocationForExport(type, id).orEmpty()
        // mkdirs has no effect once the folder exists. Reusing a fileName overwrites the earlier
        // shared file.
        val directory = File(context.cacheDir, "favorites").apply { mkdirs() }
        val file = File(directory, fileName)
        file.writeText(data)
        // The authority is the package name plus ".fileprovider". FileProvider throws
        // IllegalArgumentException if the file lies outside the paths configured for that
        // provider.
        val uri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".fileprovider", file)
        return Intent(Intent.ACTION_SEND).apply {
            setType(type.mimeType)
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the receiving app open the content URI without storage
            // permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
