/*
 * Collapses bursts of visible-bounds changes from the map camera into one call of a parameterless
 * callback, posted on a main-looper Handler. Each bounds change removes the runnable posted before
 * and posts a new one, so only the last change in a burst fires. A non-positive interval calls the
 * callback straight away, the other camera events are ignored, and cancelPending drops a waiting
 * call.
 */
package app.map

import android.os.Handler
import android.os.Looper
import io.ralmetra.mapscore.shared.graphics.common.Vec3D
import io.ralmetra.mapscore.shared.map.camera.MapCameraListenerInterface
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

class DebouncedBoundsListener(
    private val debounceIntervalMs: Long = 200,
    private var boundsCallback: (() -> Unit)? = null
) : MapCameraListenerInterface() {

    private val handler = Handler(Looper.getMainLooper())
    private var pendingRunnable: Runnable? = null

    override fun onVisibleBoundsChanged(visibleBounds: RectCoord, zoom: Double) {
        // Example: changes at 0, 100 and 250 ms with the default 200 ms interval fire the callback
        // once, at 450 ms.
        pendingRunnable?.let { handler.removeCallbacks(it) }
        if (debounceIntervalMs <= 0) {
            boundsCallback?.invoke()
            return
        }
        pendingRunnable = Runnable {
            boundsCallback?.invoke()
        }
        handler.postDelayed(pendingRunnable!!, debounceIntervalMs)
    }

    override fun onCameraChange(
        viewMatrix: ArrayList<Float>,
        projectionMatrix: ArrayList<Float>,
        origin: Vec3D,
        verticalFov: Float,
        horizontalFov: Float,
        width: Float,
        height: Float,
        focusPointAltitude: Float,
        focusPointPosition: Coord,
        zoom: Float
    ) {
    }

    override fun onRotationChanged(angle: Float) {
    }

    override fun onMapInteraction() {
    }

    fun setBoundsCallback(callback: (() -> Unit)?) {
        boundsCallback = callback
    }

    fun cancelPending() {
        pendingRunnable?.let { handler.removeCallbacks(it) }
        pendingRunnable = null
    }
}
