package ch.ubique.swisstopo.app.views

import ch.admin.swisstopo.shared.map.GenericMapItem
import ch.admin.swisstopo.shared.map.GenericMapSelectionCallbacks
import ch.admin.swisstopo.shared.map.SelectedType
import ch.ubique.ubmapengine.shared.map.TextureHolder

import lib.app.core.map.view.callback.MapEventCallback

/**
 * Implementation of [GenericMapSelectionCallbacks] to handle generic map selection events.
 */
internal class MapSelectionCallbacks(
    private val callback: MapEventCallback,
) : GenericMapSelectionCallbacks() {
    /**
     * Called when a generic map item is selected.
     * Handles the selected item based on its type.
     */
    override fun didSelectGenericMapItem(item: GenericMapItem?) {
        // Items that are null, have null data, or have any other type are ignored.
        item?.let {
            item.data?.let { data ->
                if (it.type == SelectedType.HTML) {
                    callback.showHtml(data)
                } else if (it.type == SelectedType.GESPERRTE_WEGE) {
                    callback.showRestrictedTrail(data)
                } else if (it.type == SelectedType.HERDENSCHUTZ) {
                    callback.showLivestockProtection(data)
                }
            }
        }
    }

    /**
     * Returns no debug image.
     */
    override fun debugImage(): TextureHolder? = null
}
