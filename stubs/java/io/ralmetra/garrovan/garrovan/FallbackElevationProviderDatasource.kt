// Stand-in for the djinni interface FallbackElevationProviderDatasource of the native library libgarrovan:
// implemented on the Kotlin side (app.elevation.AssetElevationDatasource), read by the elevation provider.
package io.ralmetra.garrovan.garrovan

import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

abstract class FallbackElevationProviderDatasource {
    abstract fun getElevationProfile(): ElevationProfile

    abstract fun getValidRegion(): RectCoord
}
