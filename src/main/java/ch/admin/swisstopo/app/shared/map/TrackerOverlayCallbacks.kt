/*
 * Supplies the start and end icon textures for the tracker overlay.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder

abstract class TrackerOverlayCallbacks {
    abstract fun endIcon(): TextureHolder

    abstract fun startIcon(): TextureHolder
}
