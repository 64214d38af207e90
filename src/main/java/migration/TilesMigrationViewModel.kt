/*
 * Runs a tiles database migration for the UI. checkMigrationNeeded sets migrationNeeded from
 * whether a tiles database exists. startMigration and deleteOldDatabase run the manager on the IO
 * dispatcher. The manager's callbacks post FINISHED, FAILED or RUNNING into state, which starts at
 * IDLE. The manager is built on first use from repository paths, and its callbacks are bound back
 * to this view model.
 */
package migration

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.storage.TilesRepository
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.DatabaseMigrationManager
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.DatabaseMigrationProgressCallbacks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TilesMigrationViewModel(private val application: Application) : AndroidViewModel(application) {

    private val _state = MutableLiveData<MigrationState>()
    val state: LiveData<MigrationState> get() = _state

    /**
     * Built lazily, so the repository paths are read only when the first migration or delete call
     * runs.
     */
    private val migrationManager by lazy { createMigrationManager() }

    private val _migrationNeeded = MutableLiveData<Boolean>()
    val migrationNeeded: LiveData<Boolean> get() = _migrationNeeded

    init {
        // Posted, so state.value can still be null right after construction until the main thread
        // applies IDLE.
        _state.postValue(MigrationState.IDLE)
    }

    fun checkMigrationNeeded() {
        val needed = TilesRepository.hasTilesDb(application)
        // Set directly, so this must be called on the main thread.
        _migrationNeeded.value = needed
    }

    fun startMigration() {
        viewModelScope.launch(Dispatchers.IO) {
            migrationManager.migrate()
        }
    }

    fun deleteOldDatabase() {
        viewModelScope.launch(Dispatchers.IO) {
            migrationManager.deleteOldDatabase()
        }
    }

    // Progress is reported from the migration thread, so values are posted.
    private class ViewModelMigrationCallbacks(
        private val viewModel: TilesMigrationViewModel,
    ) : DatabaseMigrationProgressCallbacks() {
        override fun didFinishMigration(success: Boolean) {
            if (success) {
                viewModel._state.postValue(MigrationState.FINISHED)
            } else {
                viewModel._state.postValue(MigrationState.FAILED)
            }
        }

        override fun didUpdateMigrationProgress(
            progress: Float,
            remainingTime: Long,
        ) {
            Log.d("progress", progress.toString())
            // Each update posts a new RUNNING; rapid posts can merge, so observers may see only
            // the latest.
            viewModel._state.postValue(
                MigrationState.RUNNING(
                    progress = progress,
                    remainingTime = remainingTime,
                )
            )
        }
    }

    private fun createMigrationManager(): DatabaseMigrationManager = DatabaseMigrationManager.tilesDatabase(
        TilesRepository.getTilesDbV2Path(application),
        TilesRepository.getTilesDbPath(application),
        TilesRepository.getTilesDirectory(application),
        ViewModelMigrationCallbacks(this@TilesMigrationViewModel),
    )
}
