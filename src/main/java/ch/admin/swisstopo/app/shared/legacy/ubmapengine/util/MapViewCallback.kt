/*
 * Receives map events from the view (taps and long presses as map coordinates, rotation as a
 * heading) and supplies image and vector tiles, each loadable either by tile indices and layer
 * name or directly by URL.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.util

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.VectorHolder

interface MapViewCallback {

    val mapTilesBaseUrl: String

    fun didTap(mapCoordinate: MapCoordinate)

    fun onRotate(heading: Double)

    fun onLongpress(mapCoordinate: MapCoordinate, radius: Int)

    fun loadImageTile(left: Long, top: Long, zoom: Long, layername: String): BitmapTextureHolder

    fun loadImageTile(url: String): BitmapTextureHolder

    fun loadVectorTile(left: Long, top: Long, zoom: Long, layername: String): VectorHolder

    fun loadVectorTile(url: String): VectorHolder
}
