package app.storage

import android.content.Context
import app.offline.OfflineSearchType
import ch.admin.swisstopo.app.shared.database.Location
import ch.admin.swisstopo.app.shared.database.OfflineSearchDatabase
import importer.FileDownloadServiceController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import support.SingletonHolder as SettingsKey

class OfflineSearchDatabaseRepository(private val context: Context) {
    private val settingsStore = AppPreferences.getInstance(context)
    private val fileManager = FileDownloadServiceController.getInstance(context)
    /**
     * A type that is not downloaded passes a null path.
     */
    private val database = OfflineSearchDatabase.offlineSearchDatabase(
        OfflineSearchType.SWISSNAMES.getFile(context)?.absolutePath ?: "", OfflineSearchType.ADDRESSES.getFile(context)?.absolutePath ?: ""
    )

    fun isDownloaded(type: OfflineSearchType) = type.getFile(context) != null

    suspend fun deleteOfflineSearchData(type: OfflineSearchType): Unit = withContext(Dispatchers.IO) {
        val file = type.getFile(context)
        when (type) {
            // True when there is no file or it was deleted; if deletion fails, the etag and
            // database path are kept so they still match the file left on disk.
            OfflineSearchType.SWISSNAMES -> if (file?.delete() != false) {
                settingsStore.setEtag(type, null)
                database.updateNamesPath(null)
            }
            OfflineSearchType.ADDRESSES -> if (file?.delete() != false) {
                settingsStore.setEtag(type, null)
                database.updateAddressesPath(null)
            }
        }
    }

    fun getOfflineDataSize(): Long {
        // Types without a file are skipped, so the result is zero when nothing is downloaded.
        return OfflineSearchType.values()
            .mapNotNull { it.getFile(context) }
            .sumOf { it.length() }
    }

    suspend fun isUpdateAvailableForType(type: OfflineSearchType): Boolean {
        // Without a stored etag there is nothing to compare against, so no update is reported.
        val localEtag = settingsStore.getEtag(type) ?: return false
        return try {
            // A missing remote etag, or any failure fetching it, also counts as no update.
            val currentEtag = fileManager.getFileEtag(type.getFileName()) ?: return false
            localEtag != currentEtag
        } catch (exception: Exception) {
            // unable to determine the latest etag
            return false
        }
    }

    suspend fun search(query: String, lang: String): List<Location> = withContext(Dispatchers.IO) {
        database.searchLocations(query, lang).toList()
    }

    fun updateDataPath(type: OfflineSearchType, path: String) {
        when (type) {
            OfflineSearchType.SWISSNAMES -> database.updateNamesPath(path)
            OfflineSearchType.ADDRESSES -> database.updateAddressesPath(path)
        }
    }

    companion object : SettingsKey<OfflineSearchDatabaseRepository, Context>(::OfflineSearchDatabaseRepository)
}
