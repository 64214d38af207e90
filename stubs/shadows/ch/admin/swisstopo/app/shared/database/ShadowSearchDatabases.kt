// Robolectric shadows serving the native factories SearchHistoryDatabase.searchHistoryDatabase and
// OfflineSearchDatabase.offlineSearchDatabase (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.database

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SearchHistoryDatabase::class)
class ShadowSearchHistoryDatabase {
    companion object {
        @JvmStatic @Implementation fun searchHistoryDatabase(path: String): SearchHistoryDatabase = StandinSearchHistoryDatabase(path)
    }
}

@Implements(OfflineSearchDatabase::class)
class ShadowOfflineSearchDatabase {
    companion object {
        @JvmStatic @Implementation
        fun offlineSearchDatabase(namesPath: String?, addressesPath: String?): OfflineSearchDatabase =
            StandinOfflineSearchDatabase(namesPath, addressesPath)
    }
}
