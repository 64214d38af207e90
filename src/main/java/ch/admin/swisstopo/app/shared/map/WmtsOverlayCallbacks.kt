/*
 * Abstract hooks for subclasses. Each supplies one of two WMTS capabilities resources, may return
 * null, and may throw IOException.
 */
package ch.admin.swisstopo.app.shared.map

import io.ralmetra.mapscore.shared.map.layers.tiled.raster.wmts.WmtsCapabilitiesResource
import java.io.IOException

abstract class WmtsOverlayCallbacks {

    @Throws(IOException::class) abstract fun getSchneehoeheCapabilitiesResource(): WmtsCapabilitiesResource?

    @Throws(IOException::class) abstract fun getSkipistenCapabilitiesResource(): WmtsCapabilitiesResource?
}
