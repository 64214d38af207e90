/*
 * Lists what the renderer asks of the app: map centering and animation, invalidation, tile loading
 * and tap callbacks. There is no CppProxy here, so implementations are written in Kotlin and
 * passed to MapViewRenderer.create or createWithOpengl.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

/**
 * Interface providing certain capabilities for rendering/loading
 */
abstract class MapViewRendererDelegate {
    abstract fun getBoundsCorrectedCenter(): MapPosition
    abstract fun invalidate()
    abstract fun goToCenter(dest: Coord, targetZoom: Float)
    /**
     * targetAngle is nullable, so callers may animate the position and zoom without giving an
     * angle.
     */
    abstract fun animateToCenter(dest: Coord, targetZoom: Float, targetAngle: Float?)
    abstract fun animateToBoundingBox(boundingBox: RectCoord, paddingPercent: Float, animated: Boolean)
    abstract fun bindMainDrawable()
    /**
     * Both loaders return nullable holders, so an implementation may return null instead of a
     * VectorHolder or TextureHolder.
     */
    abstract fun loadVector(fileName: String, xCoord: Int, yCoord: Int, zoom: Int, overlayName: String, fromOfflineDB: Boolean): VectorHolder?
    abstract fun loadImageToTexture(fileName: String, xCoord: Int, yCoord: Int, zoom: Int, overlayName: String, fromOfflineDB: Boolean): TextureHolder?

    abstract fun didTap(mapCoordinate: MapCoordinate)
    abstract fun longPressed(mapCoordinate: MapCoordinate, radiusInMapUnits: Int)

    abstract fun disableFollowMode()
}
