/*
 * Abstracts a native rendering context: surface setup, viewport sizing, clearing to an RGBA color,
 * debug group markers, scissor rectangles and a getSelf accessor. CppProxy follows the same
 * pattern as the other proxies. It checks the destroyed flag by assertion and passes its native
 * handle plus the arguments to a matching external function, returning the native result where
 * there is one.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class RenderingContext {

    abstract fun onSurfaceCreated()

    abstract fun setViewport(w: Int, h: Int)

    abstract fun clearWithColor(r: Float, g: Float, b: Float, a: Float)

    abstract fun pushDebugGroup(name: String)

    abstract fun popDebugGroup()

    abstract fun applyScissorRect(scissorRect: ScissorRect)

    abstract fun getSelf(): RenderingContext

    /**
     * A proxy is registered only once a nonzero handle has passed the init check, and the private
     * constructor keeps other Kotlin code from creating one.
     */
    class CppProxy private constructor(private val nativeRef: Long) : RenderingContext() {
        private val destroyed = AtomicBoolean(false)
        init {
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }
        companion object {
            @JvmStatic external fun nativeDestroy(nativeRef: Long)
        }

        override fun onSurfaceCreated() {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_onSurfaceCreated(this.nativeRef)
        }

        override fun setViewport(w: Int, h: Int) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setViewport(this.nativeRef, w, h)
        }

        override fun clearWithColor(r: Float, g: Float, b: Float, a: Float) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            // The four channel values go to native code unchanged, in r, g, b, a order, with no
            // range check here.
            native_clearWithColor(this.nativeRef, r, g, b,a)
        }

        override fun pushDebugGroup(name: String) {
            // The name is passed through as is; the proxy does not track whether each push is
            // matched by a popDebugGroup.
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_pushDebugGroup(this.nativeRef, name)
        }

        override fun popDebugGroup() {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_popDebugGroup(this.nativeRef)
        }

        override fun applyScissorRect(scissorRect: ScissorRect) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_applyScissorRect(this.nativeRef, scissorRect)
        }

        /**
         * Returns whatever RenderingContext the native call produces; nothing here requires it to
         * be this same proxy.
         */
        override fun getSelf(): RenderingContext {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_getSelf(this.nativeRef)
        }

        private external fun native_onSurfaceCreated(_nativeRef: Long)

        private external fun native_setViewport(_nativeRef: Long, w: Int, h: Int)

        private external fun native_clearWithColor(_nativeRef: Long, r: Float, g: Float, b: Float, a: Float)

        private external fun native_pushDebugGroup(_nativeRef: Long, name: String)

        private external fun native_popDebugGroup(_nativeRef: Long)

        private external fun native_applyScissorRect(_nativeRef: Long, scissorRect: ScissorRect)

        private external fun native_getSelf(_nativeRef: Long): RenderingContext
    }
}
