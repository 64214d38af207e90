/*
 * Static native functions that add a raster overlay or a vector overlay to a MapViewRenderer at a
 * given z-index, or remove all overlays from it. The proxy class only holds and registers a native
 * handle.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRenderer
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TiledOverlayConfig
import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class SwisstopoOverlayFactory {
    companion object {
        /**
         * The renderer, config and zIndex go straight to native code, with no checks on the Kotlin
         * side.
         */
        @JvmStatic
        external fun addSwisstopoLV95RasterOverlay(
            map: MapViewRenderer,
            config: TiledOverlayConfig,
            zIndex: Int
        ): Unit

        @JvmStatic
        external fun addVectorOverlay(map: MapViewRenderer, zIndex: Int): Unit

        /**
         * Takes only the renderer, so it cannot remove a single overlay; to restore one, call the
         * matching add function again.
         */
        @JvmStatic
        external fun removeAllOverlays(map: MapViewRenderer): Unit
    }

    class CppProxy private constructor(private val nativeRef: Long) :
        SwisstopoOverlayFactory() {
        private val destroyed = AtomicBoolean(false)
        init {
            check(nativeRef != 0L) { "nativeRef is zero" }
            NativeObjectManager.register(this, nativeRef)
        }
        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
