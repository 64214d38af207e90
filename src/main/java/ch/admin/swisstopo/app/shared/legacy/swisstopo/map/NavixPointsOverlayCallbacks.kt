/*
 * Single abstract callback that returns an optional texture for a letter code, name and type.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder

abstract class NavixPointsOverlayCallbacks() {
    abstract fun image(letterCode: String, name: String, type: String): TextureHolder?
}
