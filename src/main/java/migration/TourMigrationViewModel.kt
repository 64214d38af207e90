/*
 * Exposes tour database migration events as three LiveData streams: started, progress as a current
 * and total pair, and finished. registerCallbacks hands the single listener instance to the
 * repository's create call. Until that call runs, no stream receives values.
 */
package migration

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.app.shared.database.TourMigrationCallbacks

class TourMigrationViewModel(application: Application) : AndroidViewModel(application) {

    private val _tourMigrationStarted = MutableLiveData<Boolean>()
    val tourMigrationStarted: LiveData<Boolean> get() = _tourMigrationStarted

    private val _tourMigrationProgress = MutableLiveData<Pair<Int, Int>?>()
    val tourMigrationProgress: LiveData<Pair<Int, Int>?> get() = _tourMigrationProgress

    private val _tourMigrationFinished = MutableLiveData<Boolean>()
    val tourMigrationFinished: LiveData<Boolean> get() = _tourMigrationFinished

    private val callbacks = TourMigrationListener()

    fun registerCallbacks(context: Context) {
        TourDatabaseRepository.create(context, callbacks)
    }

    /**
     * An inner class, so its callbacks post straight into the enclosing view model's LiveData;
     * postValue lets them run from any thread.
     */
    private inner class TourMigrationListener : TourMigrationCallbacks() {

        override fun didStartMigration() {
            _tourMigrationStarted.postValue(true)
        }

        override fun didUpdateProgress(current: Int, total: Int) {
            _tourMigrationProgress.postValue(Pair(current, total))
        }

        override fun didFinishMigration() {
            _tourMigrationFinished.postValue(true)
        }
    }
}
