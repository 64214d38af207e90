/*
 * Abstract callbacks a host implements: one supplies an optional debug texture, the other receives
 * a selected GenericMapItem.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder

abstract class GenericMapSelectionCallbacks() {
    abstract fun debugImage(): TextureHolder?
    abstract fun didSelectGenericMapItem(item: GenericMapItem)
}
