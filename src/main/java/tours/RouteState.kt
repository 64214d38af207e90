/*
 * Route states: a waypoint carrying text, or start, finish or reset.
 */
package tours

sealed class RouteState {
    data class Waypoint(val text: String) : RouteState()
    object Start : RouteState()
    object Finish : RouteState()
    object Reset : RouteState()
}
