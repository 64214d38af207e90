// Robolectric shadows serving the native statics of TilesDatabase and DatabaseMigrationManager
// (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(TilesDatabase::class)
class ShadowTilesDatabase {
    companion object {
        @JvmStatic @Implementation
        fun tilesDatabase(path: String?, storageBasePath: String?, didMigrate: Boolean, downloadCallbacks: TileDownloadCallbacks?): TilesDatabase? =
            path?.let { StandinTilesDatabase(it, storageBasePath, downloadCallbacks) }
    }
}

@Implements(DatabaseMigrationManager::class)
class ShadowDatabaseMigrationManager {
    companion object {
        @JvmStatic @Implementation fun isMigrationNeeded(oldPath: String): Boolean = StandinDatabaseMigrationManager.isMigrationNeeded(oldPath)
        @JvmStatic @Implementation fun isMigrationPossible(oldPath: String): Boolean = StandinDatabaseMigrationManager.isMigrationPossible(oldPath)
        @JvmStatic @Implementation
        fun tilesDatabase(newPath: String, oldPath: String, storageBasePath: String, progressCallback: DatabaseMigrationProgressCallbacks): DatabaseMigrationManager =
            StandinDatabaseMigrationManager(newPath, oldPath, storageBasePath, progressCallback)
    }
}
