/*
 * Controls a native stripe shader. Two RGBA colours, a size with a scale, and a zoom factor are
 * pushed into it, and asShaderProgramInterface returns it as a general
 * LegacyShaderProgramInterface, so it can use the same name, pre-render and setup calls as other
 * programs. CppProxy forwards each setter to native code unchanged. Nothing is stored or checked
 * on the Kotlin side, so any limits on colour or size values are up to the native side.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Interface to a stripe shader
 */
abstract class LegacyStripeShaderInterface {
    /**
     * The four channels are passed separately as Float, with no clamping here; setColorB takes the
     * same layout.
     */
    abstract fun setColorA(red: Float, green: Float, blue: Float, alpha: Float)

    abstract fun setColorB(red: Float, green: Float, blue: Float, alpha: Float)

    /**
     * scale is passed alongside width and height in one call, so all three reach native code
     * together.
     */
    abstract fun setSize(width: Float, height: Float, scale: Float)

    abstract fun setZoomFactor(zoom: Float)

    /**
     * The result lets the stripe shader be used wherever a LegacyShaderProgramInterface is
     * expected, and it may be null.
     */
    abstract fun asShaderProgramInterface(ptrToSelf: LegacyStripeShaderInterface): LegacyShaderProgramInterface?

    class CppProxy private constructor(private val nativeRef: Long) : LegacyStripeShaderInterface() {
        private val destroyed = AtomicBoolean(false)

        init {
            if (nativeRef == 0L) error("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        override fun setColorA(red: Float, green: Float, blue: Float, alpha: Float) {
            assert(!destroyed.get())
            native_setColorA(this.nativeRef, red, green, blue, alpha)
        }

        override fun setColorB(red: Float, green: Float, blue: Float, alpha: Float) {
            assert(!destroyed.get())
            native_setColorB(this.nativeRef, red, green, blue, alpha)
        }

        override fun setSize(width: Float, height: Float, scale: Float) {
            assert(!destroyed.get())
            native_setSize(this.nativeRef, width, height, scale)
        }

        override fun setZoomFactor(zoom: Float) {
            assert(!destroyed.get())
            native_setZoomFactor(this.nativeRef, zoom)
        }

        // Passes both this proxy's reference and the given ptrToSelf to native code.
        override fun asShaderProgramInterface(ptrToSelf: LegacyStripeShaderInterface): LegacyShaderProgramInterface? {
            assert(!destroyed.get())
            return native_asShaderProgramInterface(this.nativeRef, ptrToSelf)
        }

        private external fun native_setColorA(
            _nativeRef: Long, red: Float, green: Float, blue: Float, alpha: Float,
        )

        private external fun native_setColorB(
            _nativeRef: Long, red: Float, green: Float, blue: Float, alpha: Float,
        )

        private external fun native_setSize(_nativeRef: Long, width: Float, height: Float, scale: Float)

        private external fun native_setZoomFactor(_nativeRef: Long, zoom: Float)

        private external fun native_asShaderProgramInterface(
            _nativeRef: Long,
            ptrToSelf: LegacyStripeShaderInterface?,
        ): LegacyShaderProgramInterface?

        companion object {
            // A static hook that takes only the reference and is used when the native stripe
            // shader is freed.
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
