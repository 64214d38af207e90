package app.map

import android.content.Context
import android.location.Location
import app.render.FrameCallback
import app.render.FrameRequest
import mapview.MapState
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRendererScaleDelegate
import ch.admin.swisstopo.app.shared.map.ClosestStationData
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerCallback
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.app.shared.map.RegionLayerType
import ch.admin.swisstopo.app.shared.map.RevisionsdienstOverlayHandler
import ch.admin.swisstopo.app.shared.map.SwisstopoAppOverlayHandler
import ch.admin.swisstopo.net.model.search.SearchResultGeometry
import ch.admin.swisstopo.storage.models.MapPositionAndZoom
import io.ralmetra.gps.shared.gps.GpsLayerInterface
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

/**
 * showSearchResult returns a RectCoord of the same type that zoomToBoundingBox accepts, so a
 * result can be framed in two calls.
 */
interface MapViewController {
    fun getMapState(): MapState
    fun getZoomLevel(): Int
    fun getMapPositionAndZoom(): MapPositionAndZoom
    val overlayHandler: SwisstopoAppOverlayHandler
    fun getRevisionsOverlayHandler(): RevisionsdienstOverlayHandler?
    val gpsLayer: GpsLayerInterface
    fun getScaleDelegate(): MapViewRendererScaleDelegate

    fun resetMap()

    /** Moves the camera to the given centre and zoom. */
    fun moveCameraTo(mapPosition: MapPositionAndZoom)

    fun resetRenderer()

    fun setPaddingLeft(padding: Int)

    fun setPoiCallback(callback: PoiBaseLayerCallback)

    fun setOverlayEnabled(isEnabled: Boolean)

    fun setPadding(padding: Int)

    fun setLocationAvailable(available: Boolean)

    fun showStationDetail(stationId: Long)

    fun showRoute(identifier: Long)

    /**
     * Route ids are strings here, as in highlightCalvoZo.
     */
    fun showCalvoZo(winterRouteIds: List<String>)
    /**
     * Shows a search result geometry on the map
     * @param context Android context
     * @param geometry The search result geometry to display
     */
    fun showSearchResult(context: Context, geometry: SearchResultGeometry): RectCoord?
    /**
     * Highlights the given winter routes on the map.
     */
    fun highlightCalvoZo(winterRouteIds: List<String>)

    /**
     * Sets the map view to fit the specified bounding box
     * @param boundingBox The RectCoord to fit in the view
     * @param paddingPercentage Padding percentage to add around the bounding box, defaults to 0.1 (10%)
     * @param animated Whether to animate the transition, defaults to true
     */
    fun zoomToBoundingBox(boundingBox: RectCoord, paddingPercentage: Float = 0.1f, animated: Boolean = true)

    /**
     * Clears the current search result overlay
     */
    fun clearSearchOverlay()

    fun showDepartures(identifier: Long)

    fun showPoiLayer(poi: PoiBaseLayerData)
    fun showClosestStation(station: ClosestStationData)

    fun selectRegion(identifier: Long, regionLayerType: RegionLayerType)


    fun selectPoi(poiFeatureIdentifier: String)

    fun focusStation(identifier: Long)

    /**
     * Selects the station with the given SLOID (Swiss Location Identifier)
     * @param sloid Swiss Location Identifier
     */
    fun selectSloid(sloid: String?)

    /**
     * Selects the station with the given station ID
     * @param stationId Station identifier
     */
    fun selectStation(stationId: Long)

    /**
     * Zooms the map to the given location
     * @param location The location to zoom to
     * @param paddingPercentage Padding percentage around the location
     */
    fun zoomToLocation(location: Location, paddingPercentage: Float): Boolean

    fun setFrameRate(frameRate: Int)
    /**
     * The callback may be null, so an export can be requested without being told when it finishes.
     */
    fun exportFrame(saveFrameSpec: FrameRequest, saveFrameCallback: FrameCallback?)

    /** Renders the current map into an image, the same as [exportFrame]. */
    fun renderImage(saveFrameSpec: FrameRequest, saveFrameCallback: FrameCallback?) = exportFrame(saveFrameSpec, saveFrameCallback)

    fun dismissOverlay()
    fun clearSelection()
    fun clearMapSelection()
    /**
     * When false, the user cannot interact with the map; the other calls here can still change the
     * view.
     */
    fun setMapInteractionEnabled(isEnabled: Boolean)

    /** Drops the map's selection of the given POI feature. */
    fun deselectFeature(poiFeatureIdentifier: String) =
        overlayHandler.getPoiBaseLayerHandler()?.unselectPoi(poiFeatureIdentifier) ?: Unit

    /** Returns the camera to its plain state: north up, GPS following back to standard. */
    fun restoreCamera() = clearMapSelection()
}
