/*
 * One route point: identifier, coordinate, Float elevation and surfaceTypeToNext.
 */
package io.ralmetra.garrovan.garrovan

import io.ralmetra.mapscore.shared.map.coordinates.Coord

data class GarroVanRoutingResultPoint (
    val identifier: Long,
    val coord: Coord,
    val elevation: Float,
    val surfaceTypeToNext: GarroVanSurfaceType
)
