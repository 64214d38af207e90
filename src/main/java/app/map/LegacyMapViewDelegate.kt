/*
 * Handles requests from the legacy renderer by acting on the map engine's camera or passing them
 * on to the view callbacks. Zoom levels used by the legacy code and camera scales are converted
 * both ways through MapScaleConverter with the device display metrics. Positions reported back to
 * the legacy code are changed from LV95 into its map coordinates. Tile loading chooses between the
 * offline database and file names, and the callbacks decide whether camera moves animate and
 * whether long presses are reported.
 */
package app.map

import android.content.res.Resources
import app.map.MapLayerRenderer.ViewCallbacks

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapPosition
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRendererDelegate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.VectorHolder

import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

class LegacyMapViewDelegate(
    val map: MapInterface,
    val callbacks: ViewCallbacks,
    val resources: Resources,
    val onDisableFollowMode: () -> Unit,
) : MapViewRendererDelegate() {

    override fun animateToCenter(dest: Coord, targetZoom: Float, targetAngle: Float?) {
        val camera = map.camera
        // The legacy zoom becomes a camera scale; movement animates only when the callbacks allow
        // it.
        camera.moveToCenterPositionZoom(dest, MapScaleConverter.zoomToScale(targetZoom, resources.displayMetrics), callbacks.shouldAnimate)
        // A null angle leaves the current rotation unchanged.
        targetAngle?.let {
            camera.setRotation(it, callbacks.shouldAnimate)
        }
    }

    override fun animateToBoundingBox(boundingBox: RectCoord, paddingPercent: Float, animated: Boolean) {
        // Animates only when the caller asks for it and the callbacks allow animation.
        map.camera.moveToBoundingBox(boundingBox, paddingPercent, animated && callbacks.shouldAnimate, null, null)
    }

    override fun bindMainDrawable() {}

    override fun didTap(mapCoordinate: MapCoordinate) = callbacks.didTap(mapCoordinate)

    override fun disableFollowMode() = onDisableFollowMode()

    /**
     * The reverse of animateToCenter: the LV95 camera centre becomes a map coordinate and the
     * camera scale becomes a legacy zoom.
     */
    override fun getBoundsCorrectedCenter(): MapPosition {
        val camera = map.camera
        val center = camera.centerPosition.let {
            CoordinateSystemHelper.lv95ToMap(Lv95Coordinate(it.x, it.y))
        }
        val zoom = camera.zoom.let {
            MapScaleConverter.scaleToZoom(it, resources.displayMetrics)
        }
        return MapPosition(center.x, center.y, zoom)
    }

    override fun goToCenter(dest: Coord, targetZoom: Float) {
        // Always jumps without animation.
        map.camera.moveToCenterPositionZoom(dest, MapScaleConverter.zoomToScale(targetZoom, resources.displayMetrics), false)
    }

    override fun invalidate() {
        map.invalidate()
    }

    override fun loadImageToTexture(fileName: String, xCoord: Int, yCoord: Int, zoom: Int, overlayName: String, fromOfflineDB: Boolean): TextureHolder {
        // Offline tiles are found by tile indices and overlay name, widened to Long; otherwise
        // only the file name is used.
        return if (fromOfflineDB) {
            callbacks.loadImageTile(xCoord.toLong(), yCoord.toLong(), zoom.toLong(), overlayName)
        } else {
            callbacks.loadImageTile(fileName)
        }
    }

    override fun loadVector(fileName: String, xCoord: Int, yCoord: Int, zoom: Int, overlayName: String, fromOfflineDB: Boolean): VectorHolder {
        return if (fromOfflineDB) {
            callbacks.loadVectorTile(xCoord.toLong(), yCoord.toLong(), zoom.toLong(), overlayName)
        } else {
            callbacks.loadVectorTile(fileName)
        }
    }

    override fun longPressed(mapCoordinate: MapCoordinate, radiusInMapUnits: Int) {
        // Long presses are dropped while the callbacks have them disabled.
        if (callbacks.isLongPressEnabled) {
            callbacks.onLongpress(mapCoordinate, radiusInMapUnits)
        }
    }
}
