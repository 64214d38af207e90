/*
 * Holds the state of a tour list screen: an edit mode flag, a set of selected tours, and the
 * progress of exporting that selection into a folder the user picked. Selection changes are atomic
 * updates that copy the set held in a state flow. An export runs on the IO dispatcher under a
 * mutex. It snapshots the selection, turns each tour into text through the database repository in
 * the format read from preferences, and writes one file per tour. It then publishes a state that
 * sums up the failures. Resetting takes the same mutex, so going back to Idle waits for a running
 * export to publish its result.
 */
package tours

import android.app.Application
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.storage.AppPreferences
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.app.shared.database.TourOverview
import java.io.IOException
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AllToursViewModel(application: Application) : AndroidViewModel(application) {

    private val editModeState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isEditMode: StateFlow<Boolean> = editModeState.asStateFlow()

    private val selectedToursState: MutableStateFlow<Set<TourOverview>> = MutableStateFlow(emptySet())
    val selectedTours: StateFlow<Set<TourOverview>> = selectedToursState.asStateFlow()

    /**
     * Despite the name, this is the preferences store, and here it only supplies the export type.
     */
    private val tourRepository: AppPreferences = AppPreferences.getInstance(application)
    private val tourDataRepository: TourDatabaseRepository = TourDatabaseRepository.getInstance(application)

    /**
     * Serializes exports with each other and with resetExportingState, so a reset cannot be
     * overwritten by a later result from an export that is already running.
     */
    private val exportMutex = Mutex()
    private val exportStateMutable = MutableStateFlow<ExportState>(ExportState.Idle)
    val exportState: StateFlow<ExportState> = exportStateMutable.asStateFlow()


    fun exportSelectedTours(documentTreeUri: Uri) {
        // Set on the calling thread before the coroutine starts, so observers see Exporting at
        // once, even while this export waits for the mutex.
        exportStateMutable.value = ExportState.Exporting

        viewModelScope.launch(Dispatchers.IO) {
            val exportType = tourRepository.exportType
            exportMutex.withLock {
                // Taken inside the lock, so selection changes made during the write loop do not
                // change which tours are exported or the count reported.
                val selectedToursSnapshot = selectedTours.value

                if (selectedToursSnapshot.isEmpty()) {
                    exportStateMutable.value = ExportState.Idle
                    return@launch
                }

                val documentFile = DocumentFile.fromTreeUri(getApplication(), documentTreeUri)

                // An unusable folder ends the export before any file is created.
                if (
                    documentFile == null ||
                    !documentFile.isDirectory ||
                    !documentFile.canRead() ||
                    !documentFile.canWrite()
                ) {
                    exportStateMutable.value = ExportState.Completed
                    return@launch
                }

                val failedTours = mutableListOf<String>()
                for (tourOverview in selectedToursSnapshot) {
                    try {
                        val content = tourDataRepository.serializeTour(tourOverview.id, exportType)

                        // The file name is the tour title plus the format's extension; a title
                        // Ridge with extension abc gives Ridge.abc.
                        val exportFile = "${tourOverview.title}.${exportType.extension}"
                        val createdFile = documentFile.createFile(exportType.mimeType, exportFile)
                        val fileUri = createdFile?.uri
                        val fileOutputStream = fileUri?.let { getApplication<Application>().contentResolver.openOutputStream(it) }

                        // When there is no content or no stream, the stream is closed and the new
                        // file is deleted, so no empty file is left for this tour.
                        if (content == null || fileOutputStream == null) {
                            fileOutputStream?.close()
                            createdFile?.delete()
                            failedTours += tourOverview.title
                        } else {
                            // use closes the stream even when the write throws; that IOException
                            // is caught below and only this tour is marked as failed.
                            fileOutputStream.use { stream ->
                                stream.write(content.toByteArray(StandardCharsets.UTF_8))
                            }
                        }
                    } catch (e: UnsupportedOperationException) {
                        failedTours += tourOverview.title
                    } catch (e: IOException) {
                        failedTours += tourOverview.title
                    }
                }

                // With 3 tours selected, 0 failures give SUCCESS(3), 3 failures give Completed,
                // and 1 failure gives ERROR_SPECIFIC holding that one title.
                exportStateMutable.value = if (failedTours.isEmpty()) {
                    ExportState.SUCCESS(selectedToursSnapshot.size)
                } else if (failedTours.size == selectedToursSnapshot.size) {
                    ExportState.Completed
                } else {
                    ExportState.ERROR_SPECIFIC(failedTours)
                }
            }
        }
    }

    fun resetExportingState() {
        viewModelScope.launch(Dispatchers.Default) {
            exportMutex.withLock {
                exportStateMutable.value = ExportState.Idle
            }
        }
    }

    fun clearSelection() {
        selectedToursState.update {
            emptySet()
        }
    }

    fun setEditMode(isEditMode: Boolean) {
        // This sets the flag only when it holds the opposite value, which for a Boolean leaves it
        // equal to isEditMode either way; the selection is cleared even if the mode did not
        // change.
        editModeState.compareAndSet(!isEditMode, isEditMode)
        selectedToursState.value = emptySet()
    }

    /**
     * Removes any tours from the selection whose IDs are in the given set. Tours that are not
     * in the selection are not added.
     */
    fun selectToursByIds(tourIds: Set<Long>) {
        // The set is copied rather than changed in place, so the old value is never mutated and
        // collectors get a new, unequal set.
        selectedToursState.update { selectedToursState ->
            selectedToursState.toMutableSet().also { newSelectedToursState ->
                newSelectedToursState.removeAll { tourOverview -> tourOverview.id in tourIds }
            }
        }
    }

    /**
     * Toggles the tour selection for the given tour.
     *
     * @param tour the tour that will be selected/deselected
     * @return `true` if, after calling this method, the tour is in the selection, `false` if not
     */
    fun toggleTourSelection(tour: TourOverview): Boolean {
        var isSelected = false

        selectedToursState.update { selectedToursState ->
            selectedToursState.toMutableSet().also { newSelectedToursState ->
                if (!newSelectedToursState.removeIf { tourOverview -> tourOverview.id == tour.id }) {
                    newSelectedToursState += tour
                    // update may run this lambda again under contention; the flag is assigned on
                    // every run, so the returned value matches the run that was stored.
                    isSelected = true
                } else {
                    isSelected = false
                }
            }
        }

        return isSelected
    }

    sealed class ExportState {
        /**
         * Show the user that we are exporting the tour
         */
        object Exporting : ExportState()

        /**
         * Exporting some of the tours failed
         */
        data class ERROR_SPECIFIC(val failedTours: List<String>) : ExportState()

        /**
         * Tell the user that the exporting succeeded
         */
        data class SUCCESS(val numSuccess: Int) : ExportState()

        /**
         * The export failed as a whole: the target folder is unusable or no tour could be written
         */
        object Completed : ExportState()

        /**
         * There is no tour being exported right now
         */
        object Idle : ExportState()
    }

}
