// Robolectric shadow serving the native factory TagDatabase.tagDatabase (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.database

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(TagDatabase::class)
class ShadowTagDatabase {
    companion object {
        @JvmStatic
        @Implementation
        fun tagDatabase(path: String): TagDatabase = StandinTagDatabase(path)
    }
}
