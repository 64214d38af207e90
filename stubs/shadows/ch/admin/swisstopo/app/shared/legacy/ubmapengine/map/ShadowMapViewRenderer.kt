// Robolectric shadows serving the native factories of the legacy renderer (libswisstopo_app_shared):
// MapViewRenderer.create / createWithOpengl and the overlay factory SwisstopoOverlayFactory.
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Both factories build a StandinMapViewRenderer from delegate, config and density; create ignores
 * its other arguments.
 */
@Implements(MapViewRenderer::class)
class ShadowMapViewRenderer {
    companion object {
        @JvmStatic @Implementation
        fun create(mapViewRendererDelegate: MapViewRendererDelegate, graphicObjectFactory: GraphicObjectFactory, shaderFactory: LegacyMapShaderFactory,
                   renderingContext: RenderingContext, mapConfig: LegacyMapConfig, density: Float): MapViewRenderer =
            StandinMapViewRenderer(mapViewRendererDelegate, mapConfig, density)

        @JvmStatic @Implementation
        fun createWithOpengl(mapViewRendererDelegate: MapViewRendererDelegate, mapConfig: LegacyMapConfig, density: Float): MapViewRenderer =
            StandinMapViewRenderer(mapViewRendererDelegate, mapConfig, density)
    }
}
