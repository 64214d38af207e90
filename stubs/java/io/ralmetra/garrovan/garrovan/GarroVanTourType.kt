// Stand-in for the absent routing library (garrovan, part of the map engine): the tour types it computes durations for.
package io.ralmetra.garrovan.garrovan

enum class GarroVanTourType {
    WITHOUT_DURATION,
    HIKE,
    WINTER_HIKE,
    BICYCLE,
    E_BICYCLE,
    MOUNTAINBIKE,
    E_MOUNTAINBIKE,
    SNOWSHOE,
    SKI_TOURING,
    RECORDED_TOUR,
}
