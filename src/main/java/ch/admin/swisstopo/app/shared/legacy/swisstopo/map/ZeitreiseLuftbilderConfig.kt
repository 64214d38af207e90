/*
 * Same shape as ZeitreiseConfig, but with its own year range of 1926 to 2025 and a default of
 * 1960. The proxy only wraps a native handle and registers it.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class ZeitreiseLuftbilderConfig {
    companion object {
        val START_YEAR: Int = 1926

        val END_YEAR: Int = 2025

        /**
         * These are plain vals, not const, so Java callers reach them through the companion
         * getters.
         */
        val SELECTED_YEAR: Int = 1960
    }

    class CppProxy private constructor(private val nativeRef: Long) :
        ZeitreiseLuftbilderConfig() {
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
