/*
 * Lets the POI overlay report taps, which may carry a null location, and request marker textures,
 * with favorites colored by a string.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.database.Location
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder

abstract class PoiOverlayDelegate {
    abstract fun didTapLocation(location: Location?)

    abstract fun favoriteImage(color: String): TextureHolder

    abstract fun locationImage(): TextureHolder

    abstract fun smallFavoriteImage(color: String): TextureHolder
}
