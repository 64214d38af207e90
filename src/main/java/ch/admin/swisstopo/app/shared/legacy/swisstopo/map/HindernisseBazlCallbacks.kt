/*
 * Abstract callbacks that look up a texture by name in a normal or orange variant and report the
 * isWellenia flag.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder

abstract class HindernisseBazlCallbacks() {
    abstract fun image(name: String): TextureHolder?
    abstract fun imageOrange(name: String): TextureHolder?
    abstract fun isWellenia(): Boolean
}
