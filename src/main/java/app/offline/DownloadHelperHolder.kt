/*
 * Keeps one shared DownloadHelper for the process, built on first use from the tiles database and
 * the tour database. Both methods lock the same object, so concurrent callers get the same
 * instance. After clearHelper the next getHelper builds a new one.
 */
package app.offline

import android.content.Context
import ch.admin.swisstopo.app.shared.download.DownloadHelper
import app.storage.TilesRepository
import app.storage.TourDatabaseRepository

object DownloadHelperHolder {

    @Volatile
    private var helper: DownloadHelper? = null

    @Synchronized
    fun getHelper(context: Context) =
        helper ?: DownloadHelper.downloadHelper(
            TilesRepository.getInstance(context).tilesDb,
            TourDatabaseRepository.getInstance(context).database,
            true
        ).also { helper = it }

    @Synchronized
    fun clearHelper() {
        helper = null
    }
}
