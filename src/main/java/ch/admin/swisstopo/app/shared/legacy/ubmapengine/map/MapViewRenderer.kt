/*
 * Defines the control surface of the native map renderer and a proxy that forwards each call to it
 * through one native handle. The companion functions build a renderer from a
 * MapViewRendererDelegate, a LegacyMapConfig and a screen density; one of them also takes graphic,
 * shader and rendering-context objects. Through the proxy, callers drive surface setup and frame
 * drawing, pause and resume, position and zoom, overlay reloads and scale reporting. Touch input
 * goes through a separate LegacyTouchInterface that getTouchInterface returns. Like the other
 * proxies, each call asserts the `destroyed` flag first.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import io.ralmetra.mapscore.shared.map.ErrorManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Interface for communicating with the MapViewRenderer.
 */
abstract class MapViewRenderer {

    /**
     * The ErrorManager type comes from the mapscore library and is handed to native code
     * unchanged.
     */
    abstract fun setErrorManager(errorManager: ErrorManager)
    /**
     * The touch object comes back from native code, so touch events reach the engine without
     * passing through this class.
     */
    abstract fun getTouchInterface(): LegacyTouchInterface

    /**
     * Registering a scale delegate pairs it with a TiledOverlayConfig.
     */
    abstract fun addScaleDelegate(overlayConfig: TiledOverlayConfig, delegate: MapViewRendererScaleDelegate)
    /**
     * removeScaleDelegate takes no argument, so it cannot choose which of the delegates added
     * earlier it removes.
     */
    abstract fun removeScaleDelegate()
    abstract fun getWebZoom(): Float
    abstract fun invalidateScale()

    /**
     * Position, angle and zoom are set together in one call, while setZoom changes only the zoom.
     */
    abstract fun setCenterAndAngle(position: MapCoordinate, angle: Float, zoom: Float)
    abstract fun setZoom(zoom: Float)

    abstract fun setResumed()
    abstract fun doPause()

    /**
     * onDrawFrame takes the same `high` flag that the touch events carry.
     */
    abstract fun onDrawFrame(high: Boolean)
    abstract fun onSurfaceChanged(width: Int, height: Int)
    abstract fun onSurfaceCreated()
    abstract fun reloadOverlays()
    abstract fun resetPositionInitialization()
    /**
     * runLoaderThread returns a Boolean that the native side produces; the proxy passes it back
     * without reading it.
     */
    abstract fun runLoaderThread(): Boolean

    /**
     * The constructor is private, so proxies reach Kotlin only through the companion create
     * functions or other native calls.
     */
    class CppProxy private constructor(
        private val nativeRef: Long,
    ) : MapViewRenderer() {


        private val destroyed: AtomicBoolean = AtomicBoolean(false)

        init {
            // A zero handle throws before registration, so a renderer proxy always wraps a native
            // object.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        override fun setErrorManager(errorManager: ErrorManager) {
            assert(!destroyed.get())
            native_setErrorManager(nativeRef, errorManager)
        }
        private external fun native_setErrorManager(_nativeRef: Long, errorManager: ErrorManager)

        /**
         * The returned object has the static type LegacyTouchInterface, and its calls carry their
         * own assert check.
         */
        override fun getTouchInterface(): LegacyTouchInterface {
            assert(!destroyed.get())
            return native_getTouchInterface(nativeRef)
        }
        private external fun native_getTouchInterface(_nativeRef: Long): LegacyTouchInterface

        /**
         * The proxy forwards both the overlay config and the delegate object straight to native
         * code.
         */
        override fun addScaleDelegate(overlayConfig: TiledOverlayConfig, delegate: MapViewRendererScaleDelegate) {
            assert(!destroyed.get())
            native_addScaleDelegate(nativeRef, overlayConfig, delegate)
        }
        private external fun native_addScaleDelegate(_nativeRef: Long, overlayConfig: TiledOverlayConfig, delegate: MapViewRendererScaleDelegate)

        override fun removeScaleDelegate() {
            assert(!destroyed.get())
            native_removeScaleDelegate(nativeRef)
        }
        private external fun native_removeScaleDelegate(_nativeRef: Long)

        override fun getWebZoom(): Float {
            assert(!destroyed.get())
            return native_getWebZoom(nativeRef)
        }
        private external fun native_getWebZoom(_nativeRef: Long): Float

        override fun invalidateScale() {
            assert(!destroyed.get())
            native_invalidateScale(nativeRef)
        }
        private external fun native_invalidateScale(_nativeRef: Long)

        /**
         * MapCoordinate is passed through without any conversion on the Kotlin side.
         */
        override fun setCenterAndAngle(position: MapCoordinate, angle: Float, zoom: Float) {
            assert(!destroyed.get())
            native_setCenterAndAngle(nativeRef, position, angle, zoom)
        }
        private external fun native_setCenterAndAngle(_nativeRef: Long, position: MapCoordinate, angle: Float, zoom: Float)

        override fun setZoom(zoom: Float) {
            assert(!destroyed.get())
            native_setZoom(nativeRef, zoom)
        }
        private external fun native_setZoom(_nativeRef: Long, zoom: Float)

        override fun setResumed() {
            assert(!destroyed.get())
            native_setResumed(nativeRef)
        }
        private external fun native_setResumed(_nativeRef: Long)

        override fun doPause() {
            assert(!destroyed.get())
            native_doPause(nativeRef)
        }
        private external fun native_doPause(_nativeRef: Long)

        /**
         * Like every override here, this one only asserts and forwards; no per-frame work happens
         * in Kotlin.
         */
        override fun onDrawFrame(high: Boolean) {
            assert(!destroyed.get())
            native_onDrawFrame(nativeRef, high)
        }
        private external fun native_onDrawFrame(_nativeRef: Long, high: Boolean)

        override fun onSurfaceChanged(width: Int, height: Int) {
            assert(!destroyed.get())
            native_onSurfaceChanged(nativeRef, width, height)
        }
        private external fun native_onSurfaceChanged(_nativeRef: Long, width: Int, height: Int)

        override fun onSurfaceCreated() {
            assert(!destroyed.get())
            native_onSurfaceCreated(nativeRef)
        }
        private external fun native_onSurfaceCreated(_nativeRef: Long)

        override fun reloadOverlays() {
            assert(!destroyed.get())
            native_reloadOverlays(nativeRef)
        }
        private external fun native_reloadOverlays(_nativeRef: Long)

        override fun resetPositionInitialization() {
            assert(!destroyed.get())
            native_resetPositionInitialization(nativeRef)
        }
        private external fun native_resetPositionInitialization(_nativeRef: Long)

        /**
         * runLoaderThread is forwarded in the same way as the other calls; the Kotlin side does no
         * threading of its own here.
         */
        override fun runLoaderThread(): Boolean {
            assert(!destroyed.get())
            return native_runLoaderThread(nativeRef)
        }
        private external fun native_runLoaderThread(_nativeRef: Long): Boolean
    }
    /**
     * Both factories are static external functions that return an already-built MapViewRenderer,
     * so Kotlin code never calls the CppProxy constructor itself.
     */
    companion object {
        /**
         * Creates a MapViewRenderer object.
         */
        @JvmStatic
        external fun create(mapViewRendererDelegate: MapViewRendererDelegate,
                            graphicObjectFactory: GraphicObjectFactory,
                            shaderFactory: LegacyMapShaderFactory,
                            renderingContext: RenderingContext,
                            mapConfig: LegacyMapConfig,
                            density: Float): MapViewRenderer
        /**
         * createWithOpengl takes only the delegate, config and density, leaving out the graphic,
         * shader and rendering-context arguments that create requires.
         */
        @JvmStatic
        external fun createWithOpengl(mapViewRendererDelegate: MapViewRendererDelegate,
                                      mapConfig: LegacyMapConfig,
                                      density: Float): MapViewRenderer
    }
}
