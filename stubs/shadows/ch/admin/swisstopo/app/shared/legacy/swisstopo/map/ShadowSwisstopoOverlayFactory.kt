// Robolectric shadow serving the native statics of SwisstopoOverlayFactory (libswisstopo_app_shared):
// overlays are recorded on the legacy renderer stand-in (a null config stands for the vector overlay).
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRenderer
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.StandinMapViewRenderer
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TiledOverlayConfig
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SwisstopoOverlayFactory::class)
class ShadowSwisstopoOverlayFactory {
    companion object {
        private fun add(map: MapViewRenderer, zIndex: Int, config: TiledOverlayConfig?) {
            val r = map as? StandinMapViewRenderer ?: return
            r.overlays.add(zIndex to config)
            r.overlays.sortBy { it.first }
            r.reloadOverlays()
        }

        @JvmStatic @Implementation
        fun addSwisstopoLV95RasterOverlay(map: MapViewRenderer, config: TiledOverlayConfig, zIndex: Int) = add(map, zIndex, config)

        @JvmStatic @Implementation
        fun addVectorOverlay(map: MapViewRenderer, zIndex: Int) = add(map, zIndex, null)

        @JvmStatic @Implementation
        fun removeAllOverlays(map: MapViewRenderer) {
            (map as? StandinMapViewRenderer)?.apply { overlays.clear(); reloadOverlays() }
        }
    }
}
