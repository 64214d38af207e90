/*
 * Declares the commands sent to the tour overlay and a CppProxy that forwards them over JNI. The
 * commands cover scrubber drags, color changes, line width for offscreen rendering within given
 * bounds, and BegleiterProgress updates. The proxy must be built with a non-zero native handle,
 * registers itself with Djinni's NativeObjectManager so that nativeDestroy can release the native
 * object, and passes that handle as the first argument of every external call. Before each call it
 * asserts that the destroyed flag is false, which runs only when JVM assertions are enabled.
 */
package ch.admin.swisstopo.app.shared.map

import ch.ubique.begleiter.shared.begleiter.BegleiterProgress
import com.snapchat.djinni.NativeObjectManager
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import java.util.concurrent.atomic.AtomicBoolean

abstract class TourOverlayHandler {
    /**
     * A null progress is passed on as is, and updateBegleiterProgress likewise accepts null.
     */
    abstract fun didDragScrubber(progress: Double?)

    abstract fun didUpdateColor(hex: String)

    abstract fun setTourLineWidthForOffscreenRendering(bounds: RectCoord)

    abstract fun updateBegleiterProgress(progress: BegleiterProgress?)

    // Forwards every call to the native C++ implementation behind nativeRef.
    class CppProxy private constructor(
        private val nativeRef: Long
    ) : TourOverlayHandler() {

        private val destroyed = AtomicBoolean(false)

        init {
            // error throws IllegalStateException, so a zero handle never reaches a native call.
            if (nativeRef == 0L) error("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        override fun didDragScrubber(progress: Double?) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_didDragScrubber(this.nativeRef, progress)
        }

        override fun didUpdateColor(hex: String) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_didUpdateColor(this.nativeRef, hex)
        }

        override fun setTourLineWidthForOffscreenRendering(bounds: RectCoord) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_setTourLineWidthForOffscreenRendering(this.nativeRef, bounds)
        }

        override fun updateBegleiterProgress(progress: BegleiterProgress?) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_updateBegleiterProgress(this.nativeRef, progress)
        }

        private external fun native_didDragScrubber(nativeRef: Long, progress: Double?)

        private external fun native_didUpdateColor(nativeRef: Long, hex: String)

        private external fun native_setTourLineWidthForOffscreenRendering(nativeRef: Long, bounds: RectCoord)

        private external fun native_updateBegleiterProgress(nativeRef: Long, progress: BegleiterProgress?)

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
