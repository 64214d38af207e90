// Stand-in for the absent routing library (garrovan, part of the map engine): supplies the coarse elevation grid and the region it covers.
package io.ralmetra.garrovan.garrovan

import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

abstract class FallbackElevationProviderDatasource {
    abstract fun getElevationProfile(): ElevationProfile

    abstract fun getValidRegion(): RectCoord
}
