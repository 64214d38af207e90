// Stand-in for the absent routing library (garrovan, part of the map engine): a waypoint of a drawn tour.
package io.ralmetra.garrovan.garrovan

import io.ralmetra.mapscore.shared.map.coordinates.Coord

data class GarroVanTourWaypoint(
    val identifier: Long,
    val title: String?,
    val coordinate: Coord,
    val elevation: Double?,
    val restTime: Double?,
    val routepointId: Long?,
    val metersIntoTour: Double?,
    val statisticsBefore: GarroVanTourStatisticsBefore?,
    val isControlPoint: Boolean,
    val isGeneratedPoint: Boolean,
)
