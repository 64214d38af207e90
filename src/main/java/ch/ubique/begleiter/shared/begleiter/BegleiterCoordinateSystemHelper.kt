/*
 * Declares static native functions that convert between LV95 and WGS84 coordinates and measure the
 * distance between two LV95 points. Callers use these companion functions directly, without any
 * instance. CppProxy only checks and registers a native handle and adds no methods of its own.
 */
package ch.ubique.begleiter.shared.begleiter

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class BegleiterCoordinateSystemHelper {

    companion object {

        /**
         * Returns Float, so the result has less precision than the Double coordinates passed in.
         */
        @JvmStatic
        external fun distance(start: BegleiterLv95Coordinate, end: BegleiterLv95Coordinate): Float

        @JvmStatic
        external fun lv95ToWgs84(coordinate: BegleiterLv95Coordinate): BegleiterWgs84Coordinate

        @JvmStatic
        external fun wgs84ToLv95(coordinate: BegleiterWgs84Coordinate): BegleiterLv95Coordinate
    }

    class CppProxy private constructor(private val nativeRef: Long) : BegleiterCoordinateSystemHelper() {
        private val destroyed = AtomicBoolean(false)

        init {
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {

            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
