/*
 * Groups helper operations on MapRect values. The abstract class declares no instance members, so
 * CppProxy only holds and registers a native handle, and the single operation lives in the
 * companion object.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Helper functions for dealing with map rectangles
 */
abstract class MapRectHelper {
    class CppProxy private constructor(
        private val nativeRef: Long,
    ) : MapRectHelper() {

        private val destroyed: AtomicBoolean = AtomicBoolean(false)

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
        /**
         * containsRect is a static external function, so it can be called without a MapRectHelper
         * instance and without any native handle.
         */
        @JvmStatic
        external fun containsRect(container: MapRect, contained: MapRect): Boolean
    }
}
