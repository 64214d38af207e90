package io.ralmetra.garrovan.garrovan

import io.ralmetra.mapscore.shared.map.layers.tiled.Tiled2dMapLayerConfig
import io.ralmetra.mapscore.shared.map.loader.LoaderInterface

/**
 * Smart Drawing configuration
 * @param completeLayerConfig [Tiled2dMapLayerConfig] for complete graph tile loading
 * @param routingLayerConfig [Tiled2dMapLayerConfig] for routing graph tile loading
 * @param highwayLayerConfig [Tiled2dMapLayerConfig] for highway-only graph tile loading
 * @param elevationProvider Elevation Provider (optional)
 * @param loaders List of loaders for tile loading
 */
data class GarroVanConfig (
        val completeLayerConfig: Tiled2dMapLayerConfig?,
        val routingLayerConfig: Tiled2dMapLayerConfig?,
        val highwayLayerConfig: Tiled2dMapLayerConfig?,
        val elevationProvider: ElevationProvider?,
        val loaders: ArrayList<LoaderInterface>
)
