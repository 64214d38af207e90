/*
 * Lets Kotlin steer a two-point measuring overlay whose logic runs in native code: the mode, the
 * two points and the current location. CppProxy holds a native handle, rejects a zero handle,
 * registers with djinni's NativeObjectManager so the native object is released through
 * nativeDestroy, and forwards each call together with that handle.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class MessenOverlayHandler
{
    // pointB may be null here, while setLocations requires pointB and allows pointA to be null.
    abstract fun setMode(measureFromCurrentLocation: Boolean, pointB: Lv95Coordinate?)

    abstract fun setLocations(pointA: Lv95Coordinate?, pointB: Lv95Coordinate)

    abstract fun setCurrentLocation(location: Lv95Coordinate)

    class CppProxy private constructor(
        private val nativeRef: Long
    ) : MessenOverlayHandler() {
        // Each forwarding method asserts this flag is false before using nativeRef.
        private val destroyed = AtomicBoolean(false)
        init {
            // A zero handle points at no native object, so construction fails at once instead of
            // on the first call.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        private external fun native_setMode(
            _nativeRef: Long,
            measureFromCurrentLocation: Boolean,
            pointB: Lv95Coordinate?
        )

        override fun setMode(measureFromCurrentLocation: Boolean, pointB: Lv95Coordinate?) {
            assert(!destroyed.get()) { "instance is destroyed" }
            native_setMode(this.nativeRef, measureFromCurrentLocation, pointB)
        }

        private external fun native_setLocations(
            _nativeRef: Long,
            pointA: Lv95Coordinate?,
            pointB: Lv95Coordinate
        )

        override fun setLocations(pointA: Lv95Coordinate?, pointB: Lv95Coordinate) {
            assert(!destroyed.get()) { "instance is destroyed" }
            native_setLocations(this.nativeRef, pointA, pointB)
        }

        private external fun native_setCurrentLocation(_nativeRef: Long, location: Lv95Coordinate)

        override fun setCurrentLocation(location: Lv95Coordinate) {
            assert(!destroyed.get()) { "instance is destroyed" }
            native_setCurrentLocation(this.nativeRef, location)
        }

        companion object {
            /**
             * Static, so it can free the native object from the stored handle without needing a
             * live proxy.
             */
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
