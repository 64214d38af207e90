/*
 * Keeps the offline search-data screen in one StateFlow holding, for each of the two search types,
 * whether its data is downloaded, whether an update is available and its current download state.
 * updateOfflineSearchDataState reads the two flags per type from the repository on the IO
 * dispatcher, and setSearchDataState writes only the download state of one type.
 * handleDownloadState sends an incoming state to one or both of them. Init runs the flag read
 * once, and a delete reads the flags again after the repository call returns.
 */
package ch.admin.swisstopo.offline

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.offline.OfflineSearchDataViewState
import app.offline.OfflineSearchType
import app.storage.AppPreferences
import app.storage.OfflineSearchDatabaseRepository

class OfflineOverviewViewModel(application: Application) : AndroidViewModel(application) {
    private val repository =
        OfflineSearchDatabaseRepository.getInstance(application.applicationContext)

    /**
     * Holds the default OfflineSearchDataViewState until the first flag read from init arrives.
     */
    private val mutableState = MutableStateFlow(
        OfflineSearchDataViewState()
    )
    /**
     * A read-only view; all writes go through mutableState.update, which applies each copy
     * atomically, so the flag read and setSearchDataState keep each other's fields.
     */
    val state = mutableState.asStateFlow()

    init {
        updateOfflineSearchDataState()
    }

    fun deleteOfflineSearchData(type: OfflineSearchType) {
        viewModelScope.launch {
            repository.deleteOfflineSearchData(type)
            updateOfflineSearchDataState()
        }
    }

    /**
     * Downloaded saves the etag, records the new path, deletes the file getDataFile returns for
     * it, clears the state and re-reads flags. Failed only clears, and anything else, including
     * null, is stored unchanged.
     */
    fun handleDownloadState(context: Context, type: OfflineSearchType, state: DownloadState?) {
        if (state is DownloadState.Downloaded) {
            AppPreferences.getInstance(context).setEtag(type, state.etag)

            // Throws IllegalArgumentException if a Downloaded state carries no file.
            val nonNullFile = requireNotNull(state.file)
            val newPath = nonNullFile.absolutePath
            repository.updateDataPath(type, newPath)

            // getDataFile gets the new path, and whatever file it returns is deleted; a null
            // result deletes nothing.
            val fileToDelete = type.getDataFile(context, newPath)
            fileToDelete?.delete()

            // The flags are read again only after the new path is stored, so the read sees the new
            // data.
            setSearchDataState(type, null)
            updateOfflineSearchDataState()
        } else if (state is DownloadState.Failed) {
            setSearchDataState(type, null)
        } else {
            setSearchDataState(type, state)
        }
    }

    fun setSearchDataState(type: OfflineSearchType, value: DownloadState?) {
        // Only the download-state field of the given type changes; both flags of both types stay
        // as they were.
        when (type) {
            OfflineSearchType.SWISSNAMES -> mutableState.update { it.copy(swissnamesDownloadState = value) }
            OfflineSearchType.ADDRESSES -> mutableState.update { it.copy(addressesDownloadState = value) }
        }
    }

    fun updateOfflineSearchDataState() {
        viewModelScope.launch(Dispatchers.IO) {
            val isSwissNamesDownloaded = repository.isDownloaded(OfflineSearchType.SWISSNAMES)
            // The && skips the update check when the data is not downloaded, so a missing download
            // gives false for both flags.
            val isSwissNamesUpdateAvailable =
                isSwissNamesDownloaded && repository.isUpdateAvailableForType(OfflineSearchType.SWISSNAMES)

            val isAddressesDownloaded = repository.isDownloaded(OfflineSearchType.ADDRESSES)
            val isAddressesUpdateAvailable =
                isAddressesDownloaded && repository.isUpdateAvailableForType(OfflineSearchType.ADDRESSES)

            // One update writes all four flags together and leaves both download states unchanged.
            mutableState.update {
                it.copy(
                    swissnamesDownloaded = isSwissNamesDownloaded,
                    swissnamesUpdateAvailable = isSwissNamesUpdateAvailable,
                    addressesDownloaded = isAddressesDownloaded,
                    addressesUpdateAvailable = isAddressesUpdateAvailable
                )
            }
        }
    }
}
