/*
 * Declares a line graphic that can render itself, plus a proxy that forwards render calls to a
 * native object through its stored handle. The handle is rejected if zero and is registered with
 * NativeObjectManager on construction.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class LineGraphicObjectInterface {
    /**
     * mvpMatrix arrives as a Long, and the proxy passes it on to native code without changing it.
     */
    abstract fun render(context: RenderingContext, mvpMatrix: Long)
    class CppProxy private constructor(
        private val nativeRef: Long,
    ) : LineGraphicObjectInterface() {

        private val destroyed: AtomicBoolean = AtomicBoolean(false)

        init {
            // A zero handle throws before registration, so render never runs on a null native
            // pointer.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        override fun render(context: RenderingContext, mvpMatrix: Long) {
            assert(!destroyed.get())
            native_render(nativeRef, context, mvpMatrix)
        }
        private external fun native_render(_nativeRef: Long, context: RenderingContext, mvpMatrix: Long)
    }
}
