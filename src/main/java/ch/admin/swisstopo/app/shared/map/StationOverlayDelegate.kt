/*
 * Supplies the single marker texture that the station overlay asks for.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder

abstract class StationOverlayDelegate {
    abstract fun markerImage(): TextureHolder
}
