/*
 * Bridges the public transport overlay to MapEventCallback. A station click and each icon lookup
 * by name are handed straight to the callback, so the callback decides what a click does and which
 * texture, or null, an icon gets.
 */
package ch.ubique.swisstopo.app.views

import ch.admin.swisstopo.shared.map.PublicTransportOverlayCallbacks
import ch.admin.swisstopo.shared.map.PublicTransportStation
import ch.ubique.ubmapengine.shared.map.TextureHolder

import lib.app.core.map.view.callback.MapEventCallback

internal class PublicTransportCallbackAdapter(private val callback: MapEventCallback) :
    PublicTransportOverlayCallbacks() {
    override fun didClick(station: PublicTransportStation) {
        callback.onPublicTransportStationClicked(station)
    }
    override fun image(iconName: String): TextureHolder? {
        return callback.publicTransportIcon(iconName)
    }
}
