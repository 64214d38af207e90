// Robolectric shadow serving the native factory DaylightManager.create (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.daylight

import io.ralmetra.garrovan.garrovan.FallbackElevationProviderDatasource
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(DaylightManager::class)
class ShadowDaylightManager {
    companion object {
        @JvmStatic @Implementation
        fun create(datasource: FallbackElevationProviderDatasource): DaylightManager? = StandinDaylightManager(datasource)
    }
}
