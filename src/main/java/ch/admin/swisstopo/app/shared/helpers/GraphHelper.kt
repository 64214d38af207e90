/*
 * Computes Y-axis ticks for an elevation graph through one static native function returning
 * GraphTicks, while CppProxy only checks and registers a native reference.
 */
package ch.admin.swisstopo.app.shared.helpers

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class GraphHelper internal constructor() {
    class CppProxy private constructor(private val nativeRef: Long) : GraphHelper() {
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
        /**
         * min and max bound the elevation range, tickCount gives the number of ticks wanted, and
         * usesFeet picks feet as the unit.
         */
        @JvmStatic
        external fun makeYTicksForElevation(
            min: Double,
            max: Double,
            tickCount: Int,
            usesFeet: Boolean
        ): GraphTicks
    }
}
