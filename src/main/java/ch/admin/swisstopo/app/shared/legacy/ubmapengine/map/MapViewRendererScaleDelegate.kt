/*
 * Describes a receiver of scale updates that also supplies the values the scale depends on: the
 * unit configuration, a target width ratio and pixels per inch. An instance is handed to
 * MapViewRenderer.addScaleDelegate. CppProxy forwards each of the four calls to a native object
 * through its handle, asserting the `destroyed` flag first. The proxy also rejects a zero handle
 * and registers itself with NativeObjectManager.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class MapViewRendererScaleDelegate {
    abstract fun onScaleChanged(scaleInfo: ScaleInfo)
    /**
     * The abstract type allows null, so callers holding a MapViewRendererScaleDelegate must handle
     * a missing unit configuration.
     */
    abstract fun getUnitConfiguration(): ScaleUnitConfiguration?
    abstract fun getTargetWidthRatio(): Float
    abstract fun getPixelsPerInch(): Float
    class CppProxy private constructor(
        private val nativeRef: Long,
    ) : MapViewRendererScaleDelegate() {

        private val destroyed: AtomicBoolean = AtomicBoolean(false)

        init {
            // A zero handle throws before registration, so every proxy wraps a native object.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        override fun onScaleChanged(scaleInfo: ScaleInfo) {
            assert(!destroyed.get())
            native_onScaleChanged(nativeRef, scaleInfo)
        }
        private external fun native_onScaleChanged(_nativeRef: Long, scaleInfo: ScaleInfo)

        /**
         * The override narrows the return type to a non-null ScaleUnitConfiguration, which Kotlin
         * allows for overrides; callers that go through the base type still see the nullable type.
         */
        override fun getUnitConfiguration(): ScaleUnitConfiguration {
            assert(!destroyed.get())
            return native_getUnitConfiguration(nativeRef)
        }
        private external fun native_getUnitConfiguration(_nativeRef: Long): ScaleUnitConfiguration

        override fun getTargetWidthRatio(): Float {
            assert(!destroyed.get())
            return native_getTargetWidthRatio(nativeRef)
        }
        private external fun native_getTargetWidthRatio(_nativeRef: Long): Float

        override fun getPixelsPerInch(): Float {
            assert(!destroyed.get())
            return native_getPixelsPerInch(nativeRef)
        }
        private external fun native_getPixelsPerInch(_nativeRef: Long): Float
    }
}
