/*
 * Receives locations that the POI overlay reports as tapped.
 */
package app.mapui

import ch.admin.swisstopo.app.shared.database.Location

interface PoiOverlayListener {
    fun onLocationTapped(location: Location)
}
