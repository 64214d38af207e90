/*
 * The three values used by GarroVanRoutingResultPoint.surfaceTypeToNext.
 */
package io.ralmetra.garrovan.garrovan

enum class GarroVanSurfaceType {
    UNKNOWN,
    HARD,
    NATURE;
}
