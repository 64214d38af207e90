/*
 * Holds fixed year bounds and a default year as companion constants. The nested proxy only wraps a
 * native handle and registers it.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class ZeitreiseConfig {
    companion object {
        val START_YEAR: Int = 1844

        val END_YEAR: Int = 2021

        /**
         * The default of 1960 lies inside the 1844 to 2021 range above.
         */
        val SELECTED_YEAR: Int = 1960
    }

    class CppProxy private constructor(private val nativeRef: Long) :
        ZeitreiseConfig() {
        private val destroyed = AtomicBoolean(false)
        init {
            check(nativeRef != 0L) { "nativeRef is zero" }
            NativeObjectManager.register(this, nativeRef)
        }
        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
