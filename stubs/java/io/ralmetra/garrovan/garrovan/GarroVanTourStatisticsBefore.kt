// Stand-in for the absent routing library (garrovan, part of the map engine): the statistics of the stage before a waypoint.
package io.ralmetra.garrovan.garrovan

data class GarroVanTourStatisticsBefore(
    val distance: Double,
    val duration: Double,
    val ascent: Double,
    val descent: Double,
)
