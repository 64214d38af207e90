/*
 * Supplies the restricted-trail overlay's icon by asking the map event callback on each icon()
 * call and returning its texture, null included.
 */
package ch.ubique.swisstopo.app.views

import ch.admin.swisstopo.shared.map.GesperrteWanderwegeCallbacks
import ch.ubique.ubmapengine.shared.map.TextureHolder

import lib.app.core.map.view.callback.MapEventCallback

internal class RestrictedTrailCallbacks(private val callback: MapEventCallback) : GesperrteWanderwegeCallbacks() {
    override fun icon(): TextureHolder? {
        return callback.restrictedTrailIcon()
    }
}
