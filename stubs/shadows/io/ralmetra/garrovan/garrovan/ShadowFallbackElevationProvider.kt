// Robolectric shadow serving the native factory FallbackElevationProvider.create (libgarrovan).
package io.ralmetra.garrovan.garrovan

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FallbackElevationProvider::class)
class ShadowFallbackElevationProvider {
    companion object {
        @JvmStatic
        @Implementation
        fun create(datasource: FallbackElevationProviderDatasource): FallbackElevationProvider =
            StandinFallbackElevationProvider(datasource)
    }
}
