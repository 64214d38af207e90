/*
 * Renders map areas to bitmaps offscreen by wrapping the callback-based OffscreenMapRenderer in
 * suspendCancellableCoroutine. For each call, the onMapCreated block configures the new map: it
 * clears the base layer type, turns off scale adaptation and overdraw, and sets a background
 * layer. A render callback then resumes the coroutine with the bitmap or a MapRenderException.
 * Both methods share this instance's context, scope and tile loaders.
 */
package imaging

import android.content.Context
import android.graphics.Bitmap
import app.map.MapOverlaySetup
import app.map.loader.TileLoader
import app.mapui.TourOverlayCallbackImpl
import app.offscreen.OffscreenMapRenderer
import app.storage.TilesRepository
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.database.Route
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.helpers.TourHelper
import io.ralmetra.mapscore.shared.graphics.common.Vec2I
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import io.ralmetra.mapscore.shared.map.loader.LoaderInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class MapImageRenderer(val context: Context, val coroutineScope: CoroutineScope) {

    /**
     * Holds an online tile loader backed by the tile repository and an offline one; both are
     * created once and reused by both render methods.
     */
    private val loaders = arrayListOf<LoaderInterface>(TileLoader(context, isOfflineLoader = false, TilesRepository.getInstance(context)), TileLoader(context, isOfflineLoader = true))

    /**
     * Renders exactly the given box at the configured pixel size and DPI, using the LUFTBILD
     * background unless another layer is passed.
     */
    suspend fun renderBoundingBox(boundingBox: RectCoord, imageConfig: ImageConfig, layer: BackgroundMapLayer = BackgroundMapLayer.LUFTBILD): Bitmap {
        // Suspends until BoundingBoxRenderCallback resumes the continuation; the caller can be
        // cancelled while waiting.
        return suspendCancellableCoroutine { continuation ->
            OffscreenMapRenderer.renderToBitmap(
                context,
                coroutineScope,
                loaders,
                {
                    // Clears baseLayerType before the overlay handler installs its own background
                    // layer.
                    it.baseLayerType = null
                    // Dividing by 160, Android's baseline density, gives the scale factor: for
                    // example, 480 DPI yields 3.0.
                    val overlayHandler = MapOverlaySetup(context, it.mapInterface,
                        imageConfig.imageRenderDpi / 160f).overlayHandler
                    overlayHandler.setAdaptScaleToScreen(false)
                    overlayHandler.setOverdrawEnabled(false)
                    // The localized language key string is passed along with the chosen layer.
                    overlayHandler.setBackgroundLayer(layer, true, context.getString(
                        R.string.language_key))
                },
                callback = BoundingBoxRenderCallback(continuation),
                boundingBox = boundingBox,
                overdrawSize = Vec2I(imageConfig.imageWidth, imageConfig.imageHeight),
                desiredPpi = imageConfig.imageRenderDpi)
        }
    }

    /**
     * Renders a tour over LANDESKARTE, framed by the route's bounding box. Its overlay callback
     * gets three times the normal DPI scale, so 320 DPI gives 6.0 instead of 2.0.
     */
    suspend fun renderTour(tourId: Long, route: Route, database: TourDatabase, imageConfig: ImageConfig): Bitmap {
        // The same box serves as the render area and as the basis for the tour line width.
        val boundingBox = TourHelper.boundingBox(route, 0.1f)
        // TourRenderCallback resumes with the bitmap, or with MapRenderException on failure or
        // timeout.
        return suspendCancellableCoroutine { continuation ->
            OffscreenMapRenderer.renderToBitmap(
                context = context,
                coroutineScope = coroutineScope,
                loaders = loaders,
                onMapCreated = {
                    it.baseLayerType = null
                    val overlayHandler = MapOverlaySetup(context, it.mapInterface,
                        imageConfig.imageRenderDpi / 160f).overlayHandler
                    overlayHandler.setAdaptScaleToScreen(false)
                    overlayHandler.setOverdrawEnabled(false)
                    overlayHandler.setBackgroundLayer(BackgroundMapLayer.LANDESKARTE, true, context.getString(
                        R.string.language_key))

                    val tourOverlay =
                        overlayHandler.addTourOverlay(tourId, database, TourOverlayCallbackImpl.getOrCreate(context, null, imageConfig.imageRenderDpi * 3f / 160f), false)

                    tourOverlay.setTourLineWidthForOffscreenRendering(boundingBox)
                },
                callback = TourRenderCallback(continuation),
                boundingBox = boundingBox,
                overdrawSize = Vec2I(imageConfig.imageWidth, imageConfig.imageHeight),
                desiredPpi = imageConfig.imageRenderDpi)
        }
    }
}
