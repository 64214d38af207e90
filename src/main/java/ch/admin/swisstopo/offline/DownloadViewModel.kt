package ch.admin.swisstopo.offline

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View model that permits direct control over the download tasks and their underlying file system
 * resources.
 */
class DownloadViewModel : ViewModel() {
    /**
     * Refresh runs in the same IO block after the deletion, so it sees the cleared data.
     */
    fun deleteAll() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                println("thread running on [${Thread.currentThread().name}]")
                repository.deleteAllOfflineData()
                refresh()
            }
        }
    }

    /**
     * Runs on IO in viewModelScope, so it is cancelled if the view model is cleared first.
     */
    fun deleteDownload(tilesetId: Long) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                println("thread running on [${Thread.currentThread().name}]")
                repository.deleteTileset(tilesetId)
            }
        }
    }

}
