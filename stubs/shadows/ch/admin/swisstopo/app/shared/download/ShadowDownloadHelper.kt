// Robolectric shadow serving the native factory DownloadHelper.downloadHelper (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.download

import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TilesDatabase
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(DownloadHelper::class)
class ShadowDownloadHelper {
    companion object {
        @JvmStatic @Implementation
        fun downloadHelper(tilesDatabase: TilesDatabase, tourDatabase: TourDatabase, isProd: Boolean): DownloadHelper =
            StandinDownloadHelper(tilesDatabase, tourDatabase, isProd)
    }
}
