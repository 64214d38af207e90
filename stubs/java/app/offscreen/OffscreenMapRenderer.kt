// Stand-in for the absent map engine: the offscreen map renderer. It builds a map of the requested pixel size and density, lets the caller set it up, frames the bounding box and, once the map reports READY, hands over a bitmap of that size (the plain map background, as the stand-in map draws nothing else).
package app.offscreen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import app.render.RenderResult
import io.ralmetra.mapscore.shared.graphics.common.Vec2I
import io.ralmetra.mapscore.shared.map.LayerInterface
import io.ralmetra.mapscore.shared.map.LayerReadyState
import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.MapReadyCallbackInterface
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import io.ralmetra.mapscore.shared.map.loader.LoaderInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OffscreenMapRenderer private constructor(
    val loaders: ArrayList<LoaderInterface>,
    private val size: Vec2I,
    pixelsPerInch: Float,
) {
    val mapInterface: MapInterface = MapInterface.create(pixelsPerInch) {}

    /** The base layer, drawn below every other layer; null: none. */
    var baseLayerType: LayerInterface? = null
        set(value) {
            field?.let { mapInterface.removeLayer(it) }
            field = value
            value?.let { mapInterface.insertLayerAt(it, Int.MIN_VALUE) }
        }

    init {
        mapInterface.setViewportSize(size.x, size.y)
    }

    private fun draw(): Bitmap {
        val bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(BACKGROUND_COLOR)
        return bitmap
    }

    companion object {
        private const val BACKGROUND_COLOR = 0xFFF2EFE9.toInt()
        private const val TIMEOUT_SECONDS = 30f

        /**
         * Renders [boundingBox] into a bitmap of [overdrawSize] pixels at [desiredPpi]; [callback]
         * gets NotReady while the map loads, then Finished, Failed or TimedOut.
         */
        fun renderToBitmap(
            context: Context,
            coroutineScope: CoroutineScope,
            loaders: ArrayList<LoaderInterface>,
            onMapCreated: (OffscreenMapRenderer) -> Unit,
            callback: (RenderResult) -> Unit,
            boundingBox: RectCoord,
            overdrawSize: Vec2I,
            desiredPpi: Float,
        ): Job = coroutineScope.launch {
            if (overdrawSize.x <= 0 || overdrawSize.y <= 0 || desiredPpi <= 0f) {
                callback(RenderResult.Failed)
                return@launch
            }
            val renderer = OffscreenMapRenderer(loaders, overdrawSize, desiredPpi)
            onMapCreated(renderer)
            renderer.mapInterface.drawReadyFrame(boundingBox, 0f, TIMEOUT_SECONDS, object : MapReadyCallbackInterface() {
                override fun stateDidUpdate(state: LayerReadyState) {
                    when (state) {
                        LayerReadyState.NOT_READY -> callback(RenderResult.NotReady)
                        LayerReadyState.READY -> callback(RenderResult.Finished(renderer.draw()))
                        LayerReadyState.ERROR -> callback(RenderResult.Failed)
                        LayerReadyState.TIMEOUT_ERROR -> callback(RenderResult.TimedOut)
                    }
                }
            })
        }
    }
}
