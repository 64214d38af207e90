/*
 * Produces the four legacy shader kinds from a native factory: alpha, color line, color and
 * stripes. CppProxy forwards each create call with its stored reference, and the native side
 * returns a Kotlin object for the result, which may be null as the return types allow.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

/*
 * Factory for the legacy map shaders
 */
abstract class LegacyMapShaderFactory {
    abstract fun createAlphaShader(): LegacyAlphaShaderInterface?

    abstract fun createColorLineShader(): LegacyColorLineShaderInterface?

    abstract fun createColorShader(): LegacyColorShaderInterface?

    abstract fun createStripesShader(): LegacyStripeShaderInterface?

    class CppProxy private constructor(private val nativeRef: Long) : LegacyMapShaderFactory() {
        // All four create methods share this flag, and each asserts it is false before crossing
        // into native code.
        private val destroyed = AtomicBoolean(false)

        init {
            if (nativeRef == 0L) error("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        // This proxy keeps no reference to earlier results, so each call asks the native factory
        // again.
        override fun createAlphaShader(): LegacyAlphaShaderInterface? {
            assert(!destroyed.get())
            return native_createAlphaShader(this.nativeRef)
        }

        override fun createColorLineShader(): LegacyColorLineShaderInterface? {
            assert(!destroyed.get())
            return native_createColorLineShader(this.nativeRef)
        }

        override fun createColorShader(): LegacyColorShaderInterface? {
            assert(!destroyed.get())
            return native_createColorShader(this.nativeRef)
        }

        override fun createStripesShader(): LegacyStripeShaderInterface? {
            assert(!destroyed.get())
            return native_createStripesShader(this.nativeRef)
        }

        // The return types are the Kotlin shader classes, so the native side must hand back a
        // Kotlin-side object for each shader it returns.
        private external fun native_createAlphaShader(_nativeRef: Long): LegacyAlphaShaderInterface?

        private external fun native_createColorLineShader(_nativeRef: Long): LegacyColorLineShaderInterface?

        private external fun native_createColorShader(_nativeRef: Long): LegacyColorShaderInterface?

        private external fun native_createStripesShader(_nativeRef: Long): LegacyStripeShaderInterface?

        companion object {
            // Static, so it needs only the reference; it is the hook Djinni's NativeObjectManager
            // uses to free the native factory.
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
