/*
 * Resamples a map of float keys to float values to numSamples entries through one static native
 * function, while CppProxy only holds a registered non-zero native reference.
 */
package ch.admin.swisstopo.app.shared.helpers

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class SamplingHelper internal constructor() {
    class CppProxy private constructor(private val nativeRef: Long) : SamplingHelper() {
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
         * The input is a HashMap, so keys are unique and the entries have no fixed order.
         */
        @JvmStatic
        external fun sampleLinear(values: HashMap<Float, Float>, numSamples: Int): HashMap<Float, Float>
    }
}
