package ch.admin.swisstopo.markers

/** Kind of a waypoint on a tour profile: none selected, the start, the end or an intermediate one with its label. */
sealed class WaypointType {
    object None : WaypointType()
    object Start : WaypointType()
    object End : WaypointType()
    data class Intermediate(val label: String) : WaypointType()
}
