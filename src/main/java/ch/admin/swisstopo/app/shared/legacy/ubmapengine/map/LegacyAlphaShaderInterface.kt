/*
 * Shader interface with an alpha setter and a conversion to the general
 * LegacyShaderProgramInterface. CppProxy forwards both calls through its native handle after
 * asserting that it is not marked destroyed.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class LegacyAlphaShaderInterface {
    abstract fun updateAlpha(value: Float)

    /**
     * The proxy sends both its own handle and ptrToSelf to native code. The result is nullable and
     * must be checked.
     */
    abstract fun asShaderProgramInterface(ptrToSelf: LegacyAlphaShaderInterface): LegacyShaderProgramInterface?

    class CppProxy private constructor(private val nativeRef: Long) :
        LegacyAlphaShaderInterface() {
        private val destroyed = AtomicBoolean(false)
        init {
            check(nativeRef != 0L) { "nativeRef is zero" }
            NativeObjectManager.register(this, nativeRef)
        }

        // The value goes to native code unchecked, so no range on alpha is enforced in Kotlin.
        override fun updateAlpha(value: Float) {
            assert(!destroyed.get())
            native_updateAlpha(nativeRef, value)
        }
        private external fun native_updateAlpha(_nativeRef: Long, value: Float)

        override fun asShaderProgramInterface(ptrToSelf: LegacyAlphaShaderInterface): LegacyShaderProgramInterface? {
            assert(!destroyed.get())
            return native_asShaderProgramInterface(nativeRef, ptrToSelf)
        }
        private external fun native_asShaderProgramInterface(_nativeRef: Long, ptrToSelf: LegacyAlphaShaderInterface): LegacyShaderProgramInterface?
        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
