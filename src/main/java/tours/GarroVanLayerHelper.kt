package tours

import app.layer.LayerOptions
import ch.admin.swisstopo.app.shared.map.SwisstopoAppOverlayHandler
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import io.ralmetra.garrovan.garrovan.GarroVanLayerCallbackInterface
import io.ralmetra.garrovan.garrovan.GarroVanLayerInterface
import io.ralmetra.garrovan.garrovan.GarroVanTourType

/** The drawing callbacks of a tour sheet: waypoint textures and default titles, plus didUpdate. */
typealias TourDrawingCallback = RoutePointTitles

/**
 * Adds the map's single GarroVan (tour drawing) layer for an owner and removes it only for the
 * owner that added it last, like [OverlayRegistry] does for the tour overlay.
 */
object GarroVanLayerHelper {

    private var owner: Any? = null

    fun addGarroVanLayer(
        ref: Any,
        overlayHandler: SwisstopoAppOverlayHandler,
        layerOptions: LayerOptions,
        elevationProvider: FallbackElevationProvider,
        tourType: GarroVanTourType,
        callbacks: GarroVanLayerCallbackInterface,
    ): GarroVanLayerInterface {
        owner = ref
        return overlayHandler.addGarroVanOverlay(
            elevationProvider,
            layerOptions.elevationDataDecoder,
            callbacks,
            layerOptions.forceDirectRouting,
            tourType,
        )
    }

    /**
     * Returns true when the layer of [ref] was removed, so map interaction can be turned back on,
     * and false while another owner still draws on the map.
     */
    fun removeGarroVanLayer(ref: Any, overlayHandler: SwisstopoAppOverlayHandler): Boolean {
        if (owner !== ref) return owner == null
        owner = null
        overlayHandler.removeGarroVanOverlay()
        return true
    }
}
