/*
 * Wraps a native shader program that has a name, a pre-render step and a setup step, each step
 * taking a RenderingContext. CppProxy forwards each call to an external function together with its
 * stored reference.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Interface to a shader program
 */
abstract class LegacyShaderProgramInterface {
    /** Get name of the program.  */
    abstract val programName: String?

    abstract fun preRender(context: RenderingContext)

    /**
     * Like preRender, it receives the context from the caller and passes it to native code
     * untouched.
     */
    abstract fun setupProgram(context: RenderingContext)

    class CppProxy private constructor(private val nativeRef: Long) : LegacyShaderProgramInterface() {
        private val destroyed = AtomicBoolean(false)

        // A zero reference is rejected, and the proxy is registered with NativeObjectManager,
        // before any method can run.
        init {
            if (nativeRef == 0L) error("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        override val programName: String?
            get() {
                assert(!destroyed.get())
                return native_getProgramName(nativeRef)
            }

        override fun preRender(context: RenderingContext) {
            assert(!destroyed.get())
            native_preRender(this.nativeRef, context)
        }

        override fun setupProgram(context: RenderingContext) {
            assert(!destroyed.get())
            native_setupProgram(this.nativeRef, context)
        }

        // The external getter returns String?, so the program name may come back null.
        private external fun native_getProgramName(_nativeRef: Long): String?

        private external fun native_preRender(_nativeRef: Long, context: RenderingContext?)

        // context is nullable on the native signature, but the override only passes the non-null
        // value it receives.
        private external fun native_setupProgram(_nativeRef: Long, context: RenderingContext?)

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
