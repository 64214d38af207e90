/*
 * Defines the track display interface that Tracker.setOverlayHandler accepts. An instance can be a
 * Kotlin subclass or CppProxy. CppProxy forwards setSegments, reset and zoomToTrack to a native
 * object through nativeRef, after asserting that the destroyed flag is false. setSegments passes
 * the whole segment list plus a finished flag in one call.
 */
package ch.admin.swisstopo.app.shared.tracker

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

/** track visualization */
abstract class TrackerOverlayHandler {
    abstract fun setSegments(
        segments: java.util.ArrayList<TrackerSegment>,
        finished: Boolean,
    )

    abstract fun reset()

    abstract fun zoomToTrack()

    class CppProxy : TrackerOverlayHandler {
        private val nativeRef: Long

        private val destroyed = AtomicBoolean(false)

        // Private, so it is used only from native code; a zero handle throws, and a valid one is
        // registered with NativeObjectManager.
        private constructor(nativeRef: Long) {
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            this.nativeRef = nativeRef
            NativeObjectManager.register(this, nativeRef)
        }

        override fun setSegments(
            segments: java.util.ArrayList<TrackerSegment>,
            finished: Boolean,
        ) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            // The segment list is handed to native code as the same java.util.ArrayList object,
            // with finished passed alongside.
            native_setSegments(this.nativeRef, segments, finished)
        }

        private external fun native_setSegments(
            _nativeRef: Long,
            segments: java.util.ArrayList<TrackerSegment>,
            finished: Boolean,
        )

        override fun reset() {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_reset(this.nativeRef)
        }

        private external fun native_reset(_nativeRef: Long)

        override fun zoomToTrack() {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_zoomToTrack(this.nativeRef)
        }

        private external fun native_zoomToTrack(_nativeRef: Long)

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
