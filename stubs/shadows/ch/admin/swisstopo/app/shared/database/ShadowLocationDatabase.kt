// Robolectric shadow serving the native factory LocationDatabase.locationDatabase (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.database

import ch.admin.swisstopo.app.shared.helpers.DateDelegate
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LocationDatabase::class)
class ShadowLocationDatabase {
    companion object {
        @JvmStatic
        @Implementation
        fun locationDatabase(path: String, dateDelegate: DateDelegate, elevationProvider: FallbackElevationProvider): LocationDatabase? =
            StandinLocationDatabase(path, dateDelegate, elevationProvider)
    }
}
