/*
 * Bridges a native line shader into Kotlin. The abstract class states what callers may ask for:
 * program names for points and for plain or dashed rectangles, plus pre-render and setup steps
 * that each take a RenderingContext. CppProxy answers each request by passing its stored native
 * reference to a matching external function. The proxy holds no state of its own beyond that
 * reference and a destroyed flag, which every call checks first.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Interface to a line shader
 */
abstract class LegacyLineShaderProgramInterface {
    /** Get name of the program for points as string  */
    abstract val pointProgramName: String?

    /** Get name of the program for rectangle as string  */
    abstract fun getRectProgramName(isDashed: Boolean): String?

    abstract fun preRenderPoint(context: RenderingContext)

    /**
     * isDashed is passed through unchanged, as it is in getRectProgramName and setupRectProgram.
     */
    abstract fun preRenderRect(context: RenderingContext, isDashed: Boolean)

    abstract fun setupPointProgram(context: RenderingContext)

    abstract fun setupRectProgram(context: RenderingContext, isDashed: Boolean)

    /**
     * The constructor is private, so no code outside this class can create a proxy.
     */
    class CppProxy private constructor(private val nativeRef: Long) : LegacyLineShaderProgramInterface() {
        private val destroyed = AtomicBoolean(false)

        init {
            // error() throws IllegalStateException, so a proxy never holds a zero reference and
            // never registers one.
            if (nativeRef == 0L) error("nativeRef is zero")
            // Registers the proxy with Djinni's NativeObjectManager, which ties the native
            // object's lifetime to this Kotlin object; the companion's nativeDestroy is the static
            // entry point for releasing it.
            NativeObjectManager.register(this, nativeRef)
        }

        override val pointProgramName: String?
            get() {
                // assert is checked only when the JVM runs with assertions enabled; otherwise the
                // call goes straight to native code whatever the flag holds.
                assert(!destroyed.get())
                return native_getPointProgramName(nativeRef)
            }

        override fun getRectProgramName(isDashed: Boolean): String? {
            assert(!destroyed.get())
            return native_getRectProgramName(this.nativeRef, isDashed)
        }

        override fun preRenderPoint(context: RenderingContext) {
            assert(!destroyed.get())
            native_preRenderPoint(this.nativeRef, context)
        }

        override fun preRenderRect(context: RenderingContext, isDashed: Boolean) {
            assert(!destroyed.get())
            native_preRenderRect(this.nativeRef, context, isDashed)
        }

        override fun setupPointProgram(context: RenderingContext) {
            assert(!destroyed.get())
            native_setupPointProgram(this.nativeRef, context)
        }

        override fun setupRectProgram(context: RenderingContext, isDashed: Boolean) {
            assert(!destroyed.get())
            native_setupRectProgram(this.nativeRef, context, isDashed)
        }

        // External functions are resolved from a loaded native library at call time; the context
        // parameter is nullable here, but the overrides only ever pass the non-null value they
        // receive.
        private external fun native_getPointProgramName(_nativeRef: Long): String?

        private external fun native_getRectProgramName(_nativeRef: Long, isDashed: Boolean): String?

        private external fun native_preRenderPoint(_nativeRef: Long, context: RenderingContext?)

        private external fun native_preRenderRect(_nativeRef: Long, context: RenderingContext?, isDashed: Boolean)

        private external fun native_setupPointProgram(_nativeRef: Long, context: RenderingContext?)

        private external fun native_setupRectProgram(_nativeRef: Long, context: RenderingContext?, isDashed: Boolean)

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
