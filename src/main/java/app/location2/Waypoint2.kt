/*
 * Separates a map waypoint, which always has a location plus a favorite flag and optional color,
 * from a GPS waypoint, which holds a device fix and an optional map location.
 */
package app.location2

import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.net.model.location.Location

sealed class Waypoint2(private val location: Location?) {
    data class Waypoint(val mapLocation: Location, val isFavorite: Boolean, val color: UserColor? = null) : Waypoint2(mapLocation) {
        /** The location under the name the detail sheet reads. */
        val location: Location get() = mapLocation
    }

    data class GpsWaypoint(val mapLocation: Location?, val userLocation: android.location.Location) : Waypoint2(mapLocation)
}
