/*
 * Wraps a native polygon graphic object whose only operation, render, takes a rendering context
 * and a matrix given as a Long. The nested proxy asserts that it is not marked destroyed, then
 * forwards the call to native code along with its stored native handle.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class PolygonGraphicObjectInterface {

    abstract fun render(context: RenderingContext, mvpMatrix: Long)

    class CppProxy private constructor(private val nativeRef: Long) : PolygonGraphicObjectInterface() {
        private val destroyed = AtomicBoolean(false)
        init {
            // A zero handle throws here, before registration, so no proxy is registered without a
            // handle.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }
        companion object {
            @JvmStatic external fun nativeDestroy(nativeRef: Long)
        }

        override fun render(context: RenderingContext, mvpMatrix: Long)
        {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_render(this.nativeRef,context,mvpMatrix)
        }

        private external fun native_render(_nativeRef: Long, context: RenderingContext, mvpMatrix: Long)

    }
}
