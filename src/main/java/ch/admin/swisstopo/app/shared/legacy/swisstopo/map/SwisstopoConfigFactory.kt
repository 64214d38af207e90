/*
 * Exposes two static native functions, one returning a year as an Int and one building a
 * LegacyMapConfig; neither needs an instance. CppProxy follows the same pattern as the other
 * proxies: a private constructor, a non-zero handle check and registration with
 * NativeObjectManager.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.LegacyMapConfig
import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class SwisstopoConfigFactory() {
    companion object {
        @JvmStatic external fun zeitreiseLuftbilderDynamicEndYear(): Int
        @JvmStatic external fun createSwisstopoMapConfig(): LegacyMapConfig
    }

    // Proxy for an instance that lives in native code
    class CppProxy private constructor(nativeRef: Long) : SwisstopoConfigFactory() {
        private val destroyed = AtomicBoolean(false)
        private val nativeRef: Long

        init {
            // Throwing here, before registration, means a zero handle never leaves a proxy
            // registered with the manager.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            this.nativeRef = nativeRef
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic external fun nativeDestroy(nativeRef: Long)
        }
    }
}
