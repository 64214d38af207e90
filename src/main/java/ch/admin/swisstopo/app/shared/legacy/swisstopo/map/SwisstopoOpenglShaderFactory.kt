/*
 * Exposes a static native entry point that builds an OpenGL-backed SwisstopoShaderFactory. The
 * nested proxy only holds a nonzero native handle and registers it with Djinni's
 * NativeObjectManager.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class SwisstopoOpenglShaderFactory {
    companion object {
        /**
         * The result is nullable, so callers must handle a null factory.
         */
        @JvmStatic
        external fun createOpengl(): SwisstopoShaderFactory?
    }

    class CppProxy private constructor(private val nativeRef: Long) :
        SwisstopoOpenglShaderFactory() {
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
