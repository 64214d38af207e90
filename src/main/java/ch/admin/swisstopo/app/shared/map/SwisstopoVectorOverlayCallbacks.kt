/*
 * Receives selection events from the vector overlay, with one method per selectable feature kind
 * and every argument nullable. It also supplies fallback style JSON for background and map layers.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.GeologieAreaInfo
import ch.admin.swisstopo.app.shared.Layer.GeologiePoiInfo
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import java.io.IOException

abstract class SwisstopoVectorOverlayCallbacks {
    abstract fun didSelectCategoryPoi(poi: PoiBaseLayerData?)

    abstract fun didSelectGeologieArea(geologieAreaInfo: GeologieAreaInfo?)

    abstract fun didSelectGeologiePoi(geologiePoiInfo: GeologiePoiInfo?)

    abstract fun didSelectRegion(regionInfo: RegionInfo?, regionType: RegionLayerType?)

    abstract fun didSelectUasActivityZone(zone: UasActivityZone?)

    /**
     * Route groups, chmob routes and an id set arrive together, and the lists, the set and their
     * elements may each be null.
     */
    abstract fun didSelectCalvoZo(
        groups: ArrayList<WinterRouteGroup?>?,
        chmobRoutes: ArrayList<WinterChmobRoute?>?,
        ids: HashSet<String?>?
    )

    abstract fun didSelectWinterUnterkunft(winterUnterkunft: WinterUnterkunft?)

    /**
     * May throw IOException while producing the style string, and may also return null instead of
     * a string.
     */
    @Throws(IOException::class)
    abstract fun getStyleJsonFallbackStringForBackgroundLayer(backgroundLayer: BackgroundMapLayer): String?

    @Throws(IOException::class)
    abstract fun getStyleJsonFallbackStringForLayer(mapLayer: MapLayer): String?
}
