// Robolectric shadow serving the native factory SwisstopoAppOverlayHandler.create (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GenericMapSelectionCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GesperrteWanderwegeCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.HindernisseBazlCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.PublicTransportOverlayCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.SwisstopoShaderFactory
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRenderer
import io.ralmetra.mapscore.shared.map.ErrorManager
import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.loader.FontLoaderInterface
import io.ralmetra.mapscore.shared.map.loader.LoaderInterface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * create gives the renderer the error manager, then returns a StandinSwisstopoAppOverlayHandler
 * whose StandinMapFeatures get three callback sets; isProd, the font loader, the shader factory
 * and the three other callback sets are ignored.
 */
@Implements(SwisstopoAppOverlayHandler::class)
class ShadowSwisstopoAppOverlayHandler {
    companion object {
        @JvmStatic @Implementation
        fun create(msdkMap: MapInterface, loaders: java.util.ArrayList<LoaderInterface>, fontLoader: FontLoaderInterface?, map: MapViewRenderer,
                   isProd: Boolean, publicTransportCallbacks: PublicTransportOverlayCallbacks, gesperrteWanderwegeCallbacks: GesperrteWanderwegeCallbacks,
                   genericMapSelectionCallbacks: GenericMapSelectionCallbacks, hindernisseBazlCallbacks: HindernisseBazlCallbacks,
                   vectorOverlayCallbacks: SwisstopoVectorOverlayCallbacks, wmtsOverlayCallbacks: WmtsOverlayCallbacks, shaderFactory: SwisstopoShaderFactory,
                   errorManager: ErrorManager, dpFactor: Float): SwisstopoAppOverlayHandler {
            map.setErrorManager(errorManager)
            return StandinSwisstopoAppOverlayHandler(msdkMap, map, dpFactor, loaders,
                StandinMapFeatures(publicTransportCallbacks, genericMapSelectionCallbacks, vectorOverlayCallbacks))
        }
    }
}
