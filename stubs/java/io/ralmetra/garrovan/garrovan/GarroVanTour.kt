// Stand-in for the absent routing library (garrovan, part of the map engine): a drawn tour with its waypoints and route.
package io.ralmetra.garrovan.garrovan

data class GarroVanTour(
    val identifier: Long,
    val name: String,
    val distance: Double,
    val duration: Double,
    val speed: Double,
    val type: GarroVanTourType,
    val elevationProfileValues: HashMap<Float, Float>,
    val waypoints: ArrayList<GarroVanTourWaypoint>,
    val route: ArrayList<GarroVanRoutingResultPoint>,
)
