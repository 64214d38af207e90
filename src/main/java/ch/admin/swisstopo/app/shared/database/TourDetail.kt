/*
 * Carries the full data of one tour as a Serializable data class; six fields are nullable, and
 * serializing it works only if Route and Waypoint are Serializable too.
 */
package ch.admin.swisstopo.app.shared.database

import java.io.Serializable

data class TourDetail(
    val id: Long,
    val title: String,
    val distance: Double,
    val duration: Double,
    val speed: Double,
    val type: TourType,
    val startTime: Long?,
    val elevationProfileValues: HashMap<Float, Float>,
    val waypoints: ArrayList<Waypoint>,
    val route: Route?,
    val offlineTilesetId: Long?,
    val notes: String,
    val trackedMaxSpeed: Double?,
    val trackedAverageSpeed: Double?,
    val sourceUrl: String?,
    val elevationGain: Double,
    val elevationLoss: Double
) : Serializable
