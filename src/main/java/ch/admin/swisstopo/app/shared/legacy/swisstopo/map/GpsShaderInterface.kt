/*
 * Abstract shader interface with two operations, setting an RGBA colour and converting to a
 * LegacyShaderProgramInterface. CppProxy implements both by passing its stored handle to private
 * external functions. A proxy is built only with a non-zero handle, is registered with
 * NativeObjectManager, and checks its destroyed flag before each call.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.LegacyShaderProgramInterface
import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class GpsShaderInterface() {
    abstract fun setColor(red: Float, green: Float, blue: Float, alpha: Float)
    abstract fun asShaderProgramInterface(ptrToSelf: GpsShaderInterface): LegacyShaderProgramInterface?

    // Proxy for an instance that lives in native code
    class CppProxy private constructor(nativeRef: Long) : GpsShaderInterface() {
        private val destroyed = AtomicBoolean(false)
        private val nativeRef: Long

        init {
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            this.nativeRef = nativeRef
            NativeObjectManager.register(this, nativeRef)
        }

        override fun setColor(red: Float, green: Float, blue: Float, alpha: Float) {
            // The check runs only when JVM assertions are enabled; otherwise the call goes
            // straight to native code with the stored handle.
            assert(!destroyed.get())
            native_setColor(nativeRef, red, green, blue, alpha)
        }

        private external fun native_setColor(_nativeRef: Long, red: Float, green: Float, blue: Float, alpha: Float)

        // ptrToSelf is passed to native code alongside this proxy's handle, and the result is
        // nullable, so callers must handle a null interface.
        override fun asShaderProgramInterface(ptrToSelf: GpsShaderInterface): LegacyShaderProgramInterface? {
            assert(!destroyed.get())
            return native_asShaderProgramInterface(nativeRef, ptrToSelf)
        }

        private external fun native_asShaderProgramInterface(_nativeRef: Long, ptrToSelf: GpsShaderInterface): LegacyShaderProgramInterface?

        companion object {
            @JvmStatic external fun nativeDestroy(nativeRef: Long)
        }
    }
}
