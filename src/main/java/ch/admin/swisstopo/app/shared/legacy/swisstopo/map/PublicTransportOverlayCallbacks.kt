/*
 * Abstract callbacks: one resolves an icon name to an optional texture, the other receives the
 * clicked PublicTransportStation.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder

abstract class PublicTransportOverlayCallbacks() {
    abstract fun image(iconName: String): TextureHolder?
    abstract fun didClick(station: PublicTransportStation)
}
