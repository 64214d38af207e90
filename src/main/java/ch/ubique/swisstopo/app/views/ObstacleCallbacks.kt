package ch.ubique.swisstopo.app.views

import ch.admin.swisstopo.shared.map.HindernisseBazlCallbacks
import ch.ubique.ubmapengine.shared.map.TextureHolder

import lib.app.core.map.view.callback.MapEventCallback

/**
 * Implementation of [HindernisseBazlCallbacks] to provide obstacle images.
 */
internal class ObstacleCallbacks(private val callback: MapEventCallback) : HindernisseBazlCallbacks() {
    /**
     * Returns the texture provided by the callback for [textureId].
     */
    override fun image(textureId: String?): TextureHolder? {
        // A null textureId is passed through, and the callback decides which image, if any, to
        // return.
        return callback.obstacleImage(textureId)
    }
}
