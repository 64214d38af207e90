/*
 * Abstract shader factory with one operation, which yields a GPS shader. CppProxy implements it by
 * forwarding to native code with its stored handle, which must be nonzero when the proxy is
 * constructed.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class SwisstopoShaderFactory {
    abstract fun createGpsShader(): GpsShaderInterface?

    class CppProxy private constructor(private val nativeRef: Long) :
        SwisstopoShaderFactory() {
        private val destroyed = AtomicBoolean(false)
        init {
            check(nativeRef != 0L) { "nativeRef is zero" }
            NativeObjectManager.register(this, nativeRef)
        }

        override fun createGpsShader(): GpsShaderInterface? {
            // The assertion runs only when JVM assertions are enabled, so it does not guard calls
            // at run time otherwise.
            assert(!destroyed.get())
            return native_createGpsShader(nativeRef)
        }
        private external fun native_createGpsShader(_nativeRef: Long): GpsShaderInterface?
        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
