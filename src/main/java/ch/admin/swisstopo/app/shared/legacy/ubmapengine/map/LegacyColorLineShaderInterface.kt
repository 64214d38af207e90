/*
 * Line shader interface with setters for color, dash color, dash width, miter and zoom factor. It
 * also converts to LegacyLineShaderProgramInterface, the type that GraphicObjectFactory.createLine
 * expects. CppProxy forwards each call with its nonzero native handle after asserting that it is
 * not marked destroyed. No values are stored or validated on the Kotlin side.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class LegacyColorLineShaderInterface {
    /**
     * Components are passed in red, green, blue, alpha order, with no clamping here.
     */
    abstract fun setColor(red: Float, green: Float, blue: Float, alpha: Float)

    /**
     * Takes the same four-component order as setColor, applied to the dash color.
     */
    abstract fun setDashColor(red: Float, green: Float, blue: Float, alpha: Float)

    abstract fun setDashWidth(dashWidth: Float)

    abstract fun setMiter(miter: Float)

    abstract fun setZoomFactor(zoom: Float)

    /**
     * This conversion gives a shader that createLine accepts. Check the nullable result before
     * passing it on, because createLine's lineShader parameter is non-null.
     */
    abstract fun asShaderProgramInterface(ptrToSelf: LegacyColorLineShaderInterface): LegacyLineShaderProgramInterface?

    class CppProxy private constructor(private val nativeRef: Long) :
        LegacyColorLineShaderInterface() {
        private val destroyed = AtomicBoolean(false)
        init {
            check(nativeRef != 0L) { "nativeRef is zero" }
            NativeObjectManager.register(this, nativeRef)
        }

        override fun setColor(red: Float, green: Float, blue: Float, alpha: Float) {
            assert(!destroyed.get())
            native_setColor(nativeRef, red, green, blue, alpha)
        }
        private external fun native_setColor(_nativeRef: Long, red: Float, green: Float, blue: Float, alpha: Float)

        override fun setDashColor(red: Float, green: Float, blue: Float, alpha: Float) {
            assert(!destroyed.get())
            native_setDashColor(nativeRef, red, green, blue, alpha)
        }
        private external fun native_setDashColor(_nativeRef: Long, red: Float, green: Float, blue: Float, alpha: Float)

        override fun setDashWidth(dashWidth: Float) {
            assert(!destroyed.get())
            native_setDashWidth(nativeRef, dashWidth)
        }
        private external fun native_setDashWidth(_nativeRef: Long, dashWidth: Float)

        override fun setMiter(miter: Float) {
            assert(!destroyed.get())
            native_setMiter(nativeRef, miter)
        }
        private external fun native_setMiter(_nativeRef: Long, miter: Float)

        // zoom is forwarded as given, and the proxy keeps no copy, so call it again whenever the
        // value should change.
        override fun setZoomFactor(zoom: Float) {
            assert(!destroyed.get())
            native_setZoomFactor(nativeRef, zoom)
        }
        private external fun native_setZoomFactor(_nativeRef: Long, zoom: Float)

        override fun asShaderProgramInterface(ptrToSelf: LegacyColorLineShaderInterface): LegacyLineShaderProgramInterface? {
            assert(!destroyed.get())
            return native_asShaderProgramInterface(nativeRef, ptrToSelf)
        }
        private external fun native_asShaderProgramInterface(_nativeRef: Long, ptrToSelf: LegacyColorLineShaderInterface): LegacyLineShaderProgramInterface?
        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
