/*
 * Declares the callbacks through which map layer code reaches its host. Four methods return a
 * BitmapTextureHolder looked up by marker icon, TrailMarkerType, icon name or POI file name, and
 * getScaleUnitConfiguration returns the scale units. Every other method returns nothing and pushes
 * content for the host to display: coordinates, scale info, feature JSON, GeoJSON, HTML pages and
 * dialogs, geology, region, winter route, accommodation, POI and station details, and error
 * states.
 */
package app.map

import app.trails.TrailMarkerType
import ch.admin.swisstopo.app.shared.Layer.GeologieAreaInfo
import ch.admin.swisstopo.app.shared.Layer.GeologiePoiInfo
import ch.admin.swisstopo.app.shared.errors.AppErrorState
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.PublicTransportStation
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.ScaleInfo
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.ScaleUnitConfiguration
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.BitmapTextureHolder
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.app.shared.map.RegionInfo
import ch.admin.swisstopo.app.shared.map.RegionLayerType
import ch.admin.swisstopo.app.shared.map.UasActivityZone
import ch.admin.swisstopo.app.shared.map.WinterChmobRoute
import ch.admin.swisstopo.app.shared.map.WinterRouteGroup
import ch.admin.swisstopo.app.shared.map.WinterUnterkunft

interface MapLayerListener {
    fun loadMarkerTexture(icon: String): BitmapTextureHolder
    fun loadTypeIcon(icon: TrailMarkerType): BitmapTextureHolder
    fun loadIconTexture(name: String): BitmapTextureHolder
    fun loadPoiIconTexture(fileName: String): BitmapTextureHolder
    fun getScaleUnitConfiguration(): ScaleUnitConfiguration
    fun showCoordinates(coordinates: ArrayList<Lv95Coordinate>)
    fun resetLayers()
    fun showScaleInfo(value: ScaleInfo)
    fun showFeatureJson(value: String)
    fun showGeoJson(value: String)
    fun showHtmlPage(value: String)
    /**
     * Passes the JSON text together with a Long status value that the implementer receives
     * alongside it.
     */
    fun showJsonWithStatus(jsonString: String, status: Long)
    fun showActivityZone(data: UasActivityZone)
    fun showHtmlDialog(html: String)
    fun showGeologyPoi(value: GeologiePoiInfo)
    fun showGeologyArea(value: GeologieAreaInfo)
    /**
     * The RegionLayerType is passed next to the RegionInfo so the implementer can tell which
     * region layer is meant.
     */
    fun showRegion(value: RegionInfo, layerType: RegionLayerType)
    /**
     * Route groups and chmob routes arrive as separate lists, and highlightIds is a set of string
     * ids, the same id type that MapViewController.showCalvoZo takes.
     */
    fun showCalvoZo(
        routes: ArrayList<WinterRouteGroup>,
        chmobRoutes: ArrayList<WinterChmobRoute>,
        highlightIds: Set<String>
    )

    fun showAccommodation(value: WinterUnterkunft)
    /**
     * The error path is an AppErrorState, not an exception.
     */
    fun showError(errorState: AppErrorState)
    fun showPoi(value: PoiBaseLayerData)
    fun showStation(value: PublicTransportStation)

}
