/*
 * Converts GPX text between waypoint and trackpoint form through two static native functions that
 * take and return a whole GPX document as a String. The CppProxy declares no operations, so
 * callers use only the companion.
 */
package ch.admin.swisstopo.app.shared.helpers

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Utility classes for helping with GPX export.
 */
abstract class GpxExportConverter internal constructor() {
    /**
     * Wraps a native object by reference and rejects a zero reference before registering it.
     */
    class CppProxy private constructor(private val nativeRef: Long) : GpxExportConverter() {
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

    companion object {
        @JvmStatic
        external fun convertTrackpointsToWaypoints(gpx: String): String

        @JvmStatic
        external fun convertWaypointsToTrackpoints(gpx: String): String
    }
}
