// Robolectric shadows serving the native factories Begleiter.create and BegleiterDatabase.create of
// the ch.admin begleiter binding (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.begleiter

import ch.admin.swisstopo.app.shared.database.TourDatabase
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Begleiter::class)
class ShadowAdminBegleiter {
    companion object {
        @JvmStatic @Implementation fun create(tourDatabase: TourDatabase): Begleiter = StandinAdminBegleiter(tourDatabase)
    }
}

@Implements(BegleiterDatabase::class)
class ShadowBegleiterDatabase {
    companion object {
        @JvmStatic @Implementation fun create(path: String): BegleiterDatabase = StandinBegleiterDatabase(path)
    }
}
