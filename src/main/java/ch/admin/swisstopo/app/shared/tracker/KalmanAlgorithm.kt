/*
 * Wraps a native Kalman filter that turns each raw TrackerLocation into a filtered one.
 * kalmanFilter builds an instance from a first location. After that, kalmanLocation is called once
 * per new fix, and reset restarts the filter from a new start location. CppProxy holds the native
 * handle and forwards every call to it.
 */
package ch.admin.swisstopo.app.shared.tracker

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class KalmanAlgorithm {
    abstract fun kalmanLocation(nextLocation: TrackerLocation): TrackerLocation

    abstract fun reset(newStartLocation: TrackerLocation)

    class CppProxy : KalmanAlgorithm {
        private val nativeRef: Long

        private val destroyed = AtomicBoolean(false)

        // Private, so proxies are made only by native code; a zero handle is rejected before the
        // proxy is registered with NativeObjectManager together with its handle.
        private constructor(nativeRef: Long) {
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            this.nativeRef = nativeRef
            NativeObjectManager.register(this, nativeRef)
        }

        override fun kalmanLocation(nextLocation: TrackerLocation): TrackerLocation {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_kalmanLocation(this.nativeRef, nextLocation)
        }

        private external fun native_kalmanLocation(
            _nativeRef: Long,
            nextLocation: TrackerLocation,
        ): TrackerLocation

        override fun reset(newStartLocation: TrackerLocation) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_reset(this.nativeRef, newStartLocation)
        }

        private external fun native_reset(_nativeRef: Long, newStartLocation: TrackerLocation)

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }

    companion object {
        @JvmStatic
        external fun kalmanFilter(initialLocation: TrackerLocation): KalmanAlgorithm
    }
}
