package io.ralmetra.garrovan.garrovan

/**
 * Duration helper for elapsed time estimates from distance and ascent
 *
 * These methods are calculated with the parameters of the corresponding concrete [GarroVanTourType].
 */
abstract class DurationHelperInterface() {

    /**
     * Basic function to get duration
     * @param distance Distance
     * @param elevDiff Elevation difference
     * @param type [GarroVanTourType]
     * @param speed Suitable speed
     * @param surfaceType [GarroVanSurfaceType]
     * @return Duration
     */
    abstract fun duration(distance: Double, elevDiff: Double, type: GarroVanTourType, speed: Double, surfaceType: GarroVanSurfaceType): Double
}
