/*
 * Supplies localized default titles for a route's start point, waypoints and destination to the
 * waypoint callback, reading each from string resources.
 */
package tours

import android.content.Context

import ch.admin.swisstopo.R

import app.garrovan.WaypointCallback

abstract class RoutePointTitles(context: Context) : WaypointCallback(context) {

    /**
     * All three titles are resolved once at construction, so a later locale change only shows up
     * in a new instance.
     */
    val startpointTitle: String = context.getString(R.string.startpoint)
    val waypointTitle : String = context.getString(R.string.waypoint)
    val endpointTitle : String = context.getString(R.string.destination)

    override fun endpointDefaultTitle(): String {
        return endpointTitle
    }
    override fun startpointDefaultTitle(): String {
        return startpointTitle
    }
    override fun waypointDefaultTitle(): String {
        return waypointTitle
    }


}
