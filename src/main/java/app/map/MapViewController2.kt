/*
 * Connects a SwisstopoMapView to the app's legacy rendering and overlay stack, then offers camera,
 * GPS, selection and search operations on top of it. Construction builds one shared
 * MapViewRenderer and wraps it in a background and a foreground layer renderer. It then creates
 * the overlay handler with callback objects that pass taps and asset requests on to
 * swisstopoMapCallback, and adds both layers and the GPS overlay to the map. Later calls mostly
 * hand off to the map camera, the overlay handler or its POI base-layer handler, or the GPS layer.
 * destroy takes back out what init added.
 */
package app.map

import android.content.Context
import android.content.res.Resources
import android.location.Location

import app.trails.TrailMarkerType
import app.map.loader.AssetFontLoader
import app.map.ui.MapTextures
import app.render.FrameCallback
import app.render.FrameRequest
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.GeologieAreaInfo
import ch.admin.swisstopo.app.shared.Layer.GeologiePoiInfo
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.Layer.SwisstopoMapSdkLayerIndex
import ch.admin.swisstopo.app.shared.errors.AppErrorListener
import ch.admin.swisstopo.app.shared.errors.AppErrorState
import ch.admin.swisstopo.app.shared.errors.ErrorStateManager
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GenericMapItem
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GenericMapSelectionCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GesperrteWanderwegeCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.HindernisseBazlCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.PublicTransportOverlayCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.PublicTransportStation
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.SelectedType
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRenderer
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRendererScaleDelegate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.MapViewCallback
import ch.admin.swisstopo.app.shared.map.ClosestStationData
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerCallback
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.app.shared.map.RegionInfo
import ch.admin.swisstopo.app.shared.map.RegionLayerType
import ch.admin.swisstopo.app.shared.map.RevisionsdienstOverlayHandler
import ch.admin.swisstopo.app.shared.map.SwisstopoAppOverlayHandler
import ch.admin.swisstopo.app.shared.map.SwisstopoVectorOverlayCallbacks
import ch.admin.swisstopo.app.shared.map.UasActivityZone
import ch.admin.swisstopo.app.shared.map.WinterChmobRoute
import ch.admin.swisstopo.app.shared.map.WinterRouteGroup
import ch.admin.swisstopo.app.shared.map.WinterUnterkunft
import ch.admin.swisstopo.app.shared.map.WmtsOverlayCallbacks
import ch.admin.swisstopo.net.model.search.SearchResultGeometry
import ch.admin.swisstopo.storage.models.MapPositionAndZoom
import mapview.MapState
import io.ralmetra.gps.shared.gps.GpsLayerCallbackInterface
import io.ralmetra.gps.shared.gps.GpsLayerInterface
import io.ralmetra.gps.shared.gps.GpsMode
import io.ralmetra.mapscore.shared.map.ErrorManager
import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import io.ralmetra.mapscore.shared.map.layers.tiled.raster.wmts.WmtsCapabilitiesResource
import poi.PoiSearchState
import kotlin.math.abs

/**
 * Implements MapViewController on top of a single map instance. The optional gpsLayerCallback is
 * registered only when it is non-null, and isProd is passed straight to the overlay handler.
 */
class MapViewController2(
    private val mapView: SwisstopoMapView,
    private val mapViewCallback: MapViewCallback,
    val swisstopoMapCallback: MapLayerListener,
    gpsLayerCallback: GpsLayerCallbackInterface? = null,
    androidContext: Context,
    val resources: Resources,
    private val isProd: Boolean,
) : MapViewController {

    /**
     * Read once at construction; every camera call in this class goes through this interface.
     */
    private val map: MapInterface = mapView.getMapInterface()
    /**
     * Lazy in form, but init reads it right away, so it exists from construction on and is shared
     * by the renderer, the overlay handler and the ErrorStateManager.
     */
    val errorManager: ErrorManager by lazy { ErrorManager.create() }
    private val layerLoader = AssetFontLoader(context = androidContext)
    /**
     * Wraps mapViewCallback; setMapInteractionEnabled switches map interaction on or off through
     * this object.
     */
    private val mapCallbacks: MapLayerRenderer.ViewCallbacks = MapLayerRenderer.ViewCallbacks(mapViewCallback)
    /**
     * Both renderers wrap the same MapViewRenderer and differ only in LayerPosition. The
     * background one also supplies the tile source, scale delegate, view state and revisions
     * handler.
     */
    private val backgroundRenderer: MapLayerRenderer
    private val foregroundRenderer: MapLayerRenderer
    override val overlayHandler: SwisstopoAppOverlayHandler
    override val gpsLayer: GpsLayerInterface

    init {
        // The resetGpsMode lambda reads gpsLayer, which is assigned only near the end of init, so
        // the renderer must not call it while construction is still running.
        val renderer: MapViewRenderer = MapLayerRenderer.Factory.create(
            map = map,
            callbacks = mapCallbacks,
            resources = resources,
            resetGpsMode = { setGpsMode(GpsMode.STANDARD) },
        )
        renderer.setErrorManager(errorManager)
        // Must exist before the overlay handler is created, because its tileSource() is one of the
        // handler's constructor arguments.
        backgroundRenderer = MapLayerRenderer(
            renderer = renderer,
            map = map,
            callback = swisstopoMapCallback,
            position = MapLayerRenderer.LayerPosition.BACKGROUND,
            resources = resources,
        )
        foregroundRenderer = MapLayerRenderer(
            renderer = renderer,
            map = map,
            callback = swisstopoMapCallback,
            position = MapLayerRenderer.LayerPosition.FOREGROUND,
            resources = resources,
        )

        // The arguments are positional, so their order has to match the create signature: map,
        // loaders, font loader, renderer, flag, six callback objects, tile source, error manager,
        // and screen density.
        overlayHandler = SwisstopoAppOverlayHandler.create(
            map,
            mapView.loaders,
            layerLoader,
            renderer,
            isProd,
            object : PublicTransportOverlayCallbacks() {
                // A tap on a station is handed to the app-level listener unchanged.
                override fun didClick(station: PublicTransportStation) =
                    swisstopoMapCallback.showStation(station)

                override fun image(iconName: String): TextureHolder =
                    swisstopoMapCallback.loadIconTexture(iconName)
            },
            object : GesperrteWanderwegeCallbacks() {
                // The five icon hooks map to trail marker types; mountain-bike and velo both
                // resolve to VELOWEGE, so they show the same icon.
                override fun icon(): TextureHolder = swisstopoMapCallback.loadTypeIcon(TrailMarkerType.WANDERWEGE)

                override fun iconDanger(): TextureHolder = swisstopoMapCallback.loadTypeIcon(TrailMarkerType.WARNING)

                override fun iconDriving(): TextureHolder = swisstopoMapCallback.loadTypeIcon(TrailMarkerType.CLOSED_PATH)

                override fun iconMountainBike(): TextureHolder = swisstopoMapCallback.loadTypeIcon(TrailMarkerType.VELOWEGE)

                override fun iconVelo(): TextureHolder = swisstopoMapCallback.loadTypeIcon(TrailMarkerType.VELOWEGE)
            },
            object : GenericMapSelectionCallbacks() {
                override fun debugImage(): TextureHolder? = null

                override fun didSelectGenericMapItem(item: GenericMapItem) {
                    // Each selection type sends the item's raw data string to a different display:
                    // an HTML dialog, GeoJSON, feature JSON or an HTML page.
                    when (item.type) {
                        SelectedType.HTML -> swisstopoMapCallback.showHtmlDialog(item.data)
                        SelectedType.GESPERRTE_WEGE -> swisstopoMapCallback.showGeoJson(item.data)
                        SelectedType.HERDENSCHUTZ -> swisstopoMapCallback.showFeatureJson(item.data)
                        SelectedType.SCHIESSBETRIEBE -> swisstopoMapCallback.showHtmlPage(item.data)
                    }
                }
            },
            object : HindernisseBazlCallbacks() {
                override fun image(name: String): TextureHolder =
                    swisstopoMapCallback.loadPoiIconTexture(name)

                override fun imageOrange(name: String): TextureHolder =
                    swisstopoMapCallback.loadMarkerTexture(name)

                override fun isWellenia(): Boolean = false
            },
            object : SwisstopoVectorOverlayCallbacks() {
                // A null selection does nothing; the `?: Unit` keeps the expression typed as Unit
                // in both branches.
                override fun didSelectCategoryPoi(poi: PoiBaseLayerData?) = poi?.let { swisstopoMapCallback.showPoi(it) } ?: Unit

                override fun didSelectGeologieArea(geologieAreaInfo: GeologieAreaInfo?) =
                    geologieAreaInfo?.let { swisstopoMapCallback.showGeologyArea(it) } ?: Unit

                override fun didSelectGeologiePoi(geologiePoiInfo: GeologiePoiInfo?) =
                    geologiePoiInfo?.let { swisstopoMapCallback.showGeologyPoi(it) } ?: Unit

                // The region is shown only when both the info and the layer type are present; if
                // either is null, the tap is dropped.
                override fun didSelectRegion(regionInfo: RegionInfo?, regionType: RegionLayerType?) =
                    if (regionInfo != null && regionType != null) swisstopoMapCallback.showRegion(regionInfo, regionType) else Unit

                override fun didSelectUasActivityZone(zone: UasActivityZone?) =
                    zone?.let { swisstopoMapCallback.showActivityZone(it) } ?: Unit

                // Null lists become empty and null elements are removed before forwarding. For
                // example, groups = null gives an empty ArrayList, and ids = {"a", null} gives
                // {"a"}.
                override fun didSelectCalvoZo(
                    groups: ArrayList<WinterRouteGroup?>?,
                    chmobRoutes: ArrayList<WinterChmobRoute?>?,
                    ids: HashSet<String?>?
                ) = swisstopoMapCallback.showCalvoZo(
                    ArrayList(groups.orEmpty().filterNotNull()),
                    ArrayList(chmobRoutes.orEmpty().filterNotNull()),
                    ids.orEmpty().filterNotNull().toSet(),
                )

                override fun didSelectWinterUnterkunft(winterUnterkunft: WinterUnterkunft?) =
                    winterUnterkunft?.let { swisstopoMapCallback.showAccommodation(it) } ?: Unit

                // Supplies a bundled style JSON for the vector layers listed here. Any other layer
                // throws IllegalArgumentException, so adding a new vector layer needs a matching
                // branch.
                override fun getStyleJsonFallbackStringForLayer(mapLayer: MapLayer): String {
                    val path = when (mapLayer) {
                        MapLayer.WILDRUHEZONEN_VECTOR -> "map/layers/wildruhezonen_style.json"
                        MapLayer.WILDSCHUTZGEBIETE_VECTOR -> "map/layers/wildschutzgebiete_style.json"
                        MapLayer.LUFTFAHRT_UAS_AKTIVITAETSZONEN -> "map/layers/luftfahrt_uas_aktivitaetszonen_style.json"
                        MapLayer.BERGBAHNEN_WINTER -> "map/layers/bergbahnen_winter_style.json"
                        MapLayer.UNTERKUENFTE_WINTER -> "map/layers/unterkuenfte_winter_style.json"
                        MapLayer.SKI_ROUTEN -> "map/layers/ski_routen_style.json"
                        MapLayer.SCHNEESCHUH_ROUTEN -> "map/layers/schneeschuh_routen_style.json"
                        MapLayer.GEOLOGIE_POIS -> "map/layers/geologie_pois_style.json"
                        MapLayer.SCHWEIZMOBIL_SCHNEESCHUHWANDERN -> "map/layers/schneeschuhwanderwege_style.json"
                        MapLayer.SCHWEIZMOBIL_WINTERWANDERN -> "map/layers/winterwanderwege_style.json"
                        MapLayer.CATEGORY_SEARCH -> {
                            // A complete style override takes precedence over the category template
                            PoiSearchState.searchText?.let { return it }
                            // Without a full style override, a category is required; if it is
                            // missing the call fails with IllegalStateException instead of
                            // returning an incomplete style.
                            val category = PoiSearchState.category
                                ?: throw IllegalStateException("Fallback for layer CATEGORY_SEARCH requested without category style override")
                            // The category template gets two substitutions, the base URL and the
                            // category id, and returns early so it skips the shared read below.
                            return resources.assets.open("map/layers/search_categories_style.json")
                                .bufferedReader().use { it.readText() }
                                .replace("{BASE_URL}", "https://prod-static.mapapp.example")
                                .replace("{CATEGORY}", category.id)
                        }
                        else -> throw IllegalArgumentException("Non supported MapLayer fallback style.json request: ${mapLayer.name}")
                    }
                    // The other mapped layers only have their base URL placeholder replaced.
                    return resources.assets.open(path)
                        .bufferedReader().use { it.readText() }
                        .replace("{BASE_URL}", "https://prod-static.mapapp.example")
                }

                override fun getStyleJsonFallbackStringForBackgroundLayer(backgroundLayer: BackgroundMapLayer): String =
                    when (backgroundLayer) {
                        // Only the geology background has a fallback, and its asset is returned
                        // with no placeholder replacement.
                        BackgroundMapLayer.GEOLOGIE -> resources.assets.open("map/layers/geologie_500_style.json")
                            .bufferedReader()
                            .use { it.readText() }
                        else -> throw IllegalArgumentException("Non supported BackgroundMapLayer fallback style.json request: ${backgroundLayer.name}")
                    }
            },
            object : WmtsOverlayCallbacks() {
                // Each call reads and parses the bundled capabilities XML again; nothing is cached
                // here.
                override fun getSchneehoeheCapabilitiesResource(): WmtsCapabilitiesResource =
                    WmtsCapabilitiesResource.create(
                        resources.assets.open("map/layers/snow_depth.xml")
                            .bufferedReader()
                            .use { it.readText() }
                    )

                override fun getSkipistenCapabilitiesResource(): WmtsCapabilitiesResource =
                    WmtsCapabilitiesResource.create(
                        resources.assets.open("map/layers/slf_wmts_capabilities.xml")
                            .bufferedReader()
                            .use { it.readText() }
                    )
            },
            backgroundRenderer.tileSource(),
            errorManager,
            resources.displayMetrics.density,
        )
        // The handler is set on the renderers only now, because creating it needed the background
        // renderer's tile source first.
        backgroundRenderer.setOverlayHandler(overlayHandler)
        foregroundRenderer.setOverlayHandler(overlayHandler)

        // The manager is not kept in a field; its listener forwards every error state change to
        // swisstopoMapCallback.showError.
        ErrorStateManager.create().apply {
            addErrorListener(object : AppErrorListener() {
                override fun onErrorStateChanged(state: AppErrorState) {
                    swisstopoMapCallback.showError(state)
                }
            })
            setErrorManager(errorManager)
        }

        // The map starts on LANDESKARTE, using the language key from the app's string resources.
        overlayHandler.setBackgroundLayer(
            BackgroundMapLayer.LANDESKARTE,
            true,
            mapView.context.getString(R.string.language_key)
        )

        // Uses the background renderer's scale delegate, the same one getScaleDelegate returns.
        overlayHandler.addScaleDelegateToLayer(BackgroundMapLayer.LANDESKARTE, getScaleDelegate())

        // The background renderer goes in at LEGACY_LOW and the foreground one at LEGACY_HIGH,
        // which sets their draw order in the SDK layer stack.
        mapView.addLayer(
            mapLayer = backgroundRenderer,
            layerIndex = SwisstopoMapSdkLayerIndex.LEGACY_LOW,
        )
        mapView.addLayer(
            mapLayer = foregroundRenderer,
            layerIndex = SwisstopoMapSdkLayerIndex.LEGACY_HIGH,
        )

        // Assigning gpsLayer here completes the state that setGpsMode and the resetGpsMode lambda
        // depend on.
        gpsLayer = overlayHandler.addGpsOverlay(
            MapTextures.createGpsStyle(
                androidContext,
                false,
            )
        )

        gpsLayerCallback?.let { gpsLayer.setCallbackHandler(it) }
    }

    /**
     * The map view goes away: the GPS overlay and both legacy layers leave the map, and the
     * search overlay lets go of it.
     */
    fun destroy() {
        overlayHandler.removeGpsOverlay()
        mapView.removeLayer(backgroundRenderer)
        mapView.removeLayer(foregroundRenderer)
        SearchResultOverlayRenderer.clearLayers()
    }

    /**
     * Clears the selections of all overlay layers in one call.
     */
    override fun resetMap() =
        overlayHandler.resetAllLayerSelections()

    /**
     * Read from the background renderer's current view state on every access.
     */
    val webZoom: Float
        get() = backgroundRenderer.viewState.webZoom

    override fun selectPoi(poiFeatureIdentifier: String) {
        overlayHandler.getPoiBaseLayerHandler()?.unselectPoi(poiFeatureIdentifier)
    }

    override fun selectStation(stationId: Long) {
        overlayHandler.getPoiBaseLayerHandler()?.unselectStation(stationId)
    }

    /**
     * MapPositionAndZoom holds Swiss LV95 coordinates, so the center is built in EPSG:2056 with x
     * = east, y = north and altitude 0.
     */
    override fun moveCameraTo(mapPosition: MapPositionAndZoom) {
        val targetZoom = mapPosition.zoom
        val targetCenter = Coord(
            CoordinateSystemIdentifiers.EPSG2056(),
            mapPosition.epsg2056X,
            mapPosition.epsg2056Y,
            0.0,
        )
        // Moves to the target without animation first, then issues an animated move to the same
        // center and zoom.
        map.camera.moveToCenterPositionZoom(targetCenter, targetZoom, false)
        map.camera.moveToCenterPositionZoom(targetCenter, targetZoom, true)
    }

    override fun resetRenderer() =
        backgroundRenderer.reset()

    override fun zoomToLocation(
        location: Location,
        paddingPc: Float,
    ): Boolean = map.camera.coordIsVisibleOnScreen(
        Coord(CoordinateSystemIdentifiers.EPSG4326(), location.longitude, location.latitude, location.altitude),
        paddingPc
    )

    override fun setLocationAvailable(available: Boolean) {
    }

    /**
     * A null direction turns heading drawing off. Otherwise the heading is updated and drawing is
     * turned on, in that order.
     */
    fun updateHeading(direction: Float?) =
        direction?.let {
            with(gpsLayer) {
                updateHeading(it)
                setDrawHeading(true)
            }
        } ?: gpsLayer.setDrawHeading(false)

    /**
     * Location gives WGS84 values, so the point is built in EPSG:4326 with longitude as x and
     * latitude as y. The Location's accuracy becomes the drawn radius in meters.
     */
    fun updateGpsPosition(location: Location?) {
        location?.let {
            gpsLayer.updatePosition(
                position = Coord(
                    CoordinateSystemIdentifiers.EPSG4326(),
                    it.longitude,
                    it.latitude,
                    it.altitude
                ),
                radiusMeters = it.accuracy
            )
            // A null location hides the position dot and leaves the last position in the layer
            // unchanged.
            gpsLayer.setDrawPoint(true)
        } ?: gpsLayer.setDrawPoint(false)
    }

    fun setGpsMode(gpsMode: GpsMode) {
        with(gpsLayer) {
            // Calling this with the mode the layer already has leaves the layer untouched.
            if (this.getMode() != gpsMode) {
                setMode(gpsMode)
            }
        }
    }

    /**
     * Sets only the camera's bottom padding; setPaddingLeft covers the left side.
     */
    override fun setPadding(padding: Int) =
        map.camera.setPaddingBottom(padding)

    override fun setPaddingLeft(padding: Int) =
        map.camera.setPaddingLeft(padding)

    override fun setPoiCallback(callback: PoiBaseLayerCallback) =
        overlayHandler.setPoiBaseLayerCallback(callback)

    /**
     * Attaches the search overlay to this map on every call, then returns the bounds of the drawn
     * geometry, or null.
     */
    override fun showSearchResult(context: Context, geometry: SearchResultGeometry): RectCoord? {
        SearchResultOverlayRenderer.attachToMap(context, map)
        return SearchResultOverlayRenderer.showGeometry(geometry)
    }

    /**
     * Reloads the whole map instead of removing individual layers; clearSelection removes the
     * search overlay layers directly.
     */
    override fun clearSearchOverlay() {
        map.forceReload()
    }

    /**
     * Each of these POI handler calls does nothing when the overlay handler has no POI base-layer
     * handler.
     */
    override fun selectSloid(sloid: String?) =
        overlayHandler.getPoiBaseLayerHandler()?.selectStationStop(sloid) ?: Unit

    override fun showClosestStation(station: ClosestStationData) =
        overlayHandler.getPoiBaseLayerHandler()?.selectClosestStation(station) ?: Unit

    override fun dismissOverlay() =
        overlayHandler.getPoiBaseLayerHandler()?.unselectStationStop() ?: Unit

    /**
     * Camera move to the box; the trailing two arguments are passed as null.
     */
    override fun zoomToBoundingBox(
        boundingBox: RectCoord,
        paddingPercentage: Float,
        animated: Boolean,
    ) =
        map.camera.moveToBoundingBox(boundingBox, paddingPercentage, animated, null, null)

    override fun exportFrame(saveFrameSpec: FrameRequest, saveFrameCallback: FrameCallback?) =
        mapView.saveFrame(saveFrameSpec, saveFrameCallback)

    override fun showStationDetail(stationId: Long) =
        overlayHandler.getPoiBaseLayerHandler()?.selectStationStopsForStation(stationId) ?: Unit

    /**
     * Forwards the requested frame rate to the map view.
     */
    override fun setFrameRate(frameRate: Int) {
        mapView.setTargetFrameRate(frameRate)
    }

    override fun focusStation(identifier: Long) =
        overlayHandler.selectGeologicalArea(identifier)

    override fun showRoute(identifier: Long) =
        overlayHandler.selectUasActivityZone(identifier)

    /**
     * Note that the arguments are passed to the handler in the reverse order from this method's
     * parameters.
     */
    override fun selectRegion(identifier: Long, regionLayerType: RegionLayerType) =
        overlayHandler.selectRegion(regionLayerType, identifier)

    override fun showDepartures(identifier: Long) =
        overlayHandler.selectGeologicalPoi(identifier)

    /**
     * The map view itself serves as the MapState.
     */
    override fun getMapState(): MapState = mapView

    /**
     * Captures the camera's current center and zoom in a MapPositionAndZoom.
     */
    override fun getMapPositionAndZoom(): MapPositionAndZoom =
        MapPositionAndZoom(
            map.camera.centerPosition,
            map.camera.zoom,
        )

    override fun clearMapSelection() {
        // Turns the map back to zero rotation with animation.
        map.camera.setRotation(0f, true)
        // Resets tracking back to STANDARD, but a DISABLED GPS layer stays disabled.
        if (gpsLayer.getMode() != GpsMode.DISABLED) {
            gpsLayer.setMode(GpsMode.STANDARD)
        }
    }

    /**
     * Removes only the search overlay layers and leaves the map reloaded as it is.
     */
    override fun clearSelection() {
        SearchResultOverlayRenderer.clearLayers()
    }

    /**
     * Returns the height of the padding-adjusted visible rectangle in map units, truncated. For
     * example, top y 1200000.5 and bottom y 1190000 give 10000.
     */
    override fun getZoomLevel(): Int =
        map.camera.paddingAdjustedVisibleRect.let { rect ->
            abs(rect.topLeft.y - rect.bottomRight.y).toInt()
        }

    override fun getRevisionsOverlayHandler(): RevisionsdienstOverlayHandler? =
        backgroundRenderer.revisionsOverlayHandler

    override fun getScaleDelegate(): MapViewRendererScaleDelegate =
        backgroundRenderer.scaleDelegate

    /**
     * Interaction is switched through the shared view callbacks, not through either layer
     * renderer.
     */
    override fun setMapInteractionEnabled(isEnabled: Boolean) =
        mapCallbacks.setInteractionEnabled(isEnabled)

    /**
     * Only the background renderer is enabled or disabled; the foreground renderer is not touched.
     */
    override fun setOverlayEnabled(isEnabled: Boolean) =
        backgroundRenderer.setEnabled(isEnabled)

    override fun showCalvoZo(winterRouteIds: List<String>) =
        overlayHandler.deselectCalvoZo(winterRouteIds as? ArrayList<String> ?: ArrayList(winterRouteIds))

    /**
     * Reuses the list when it is already an ArrayList; otherwise the ids are copied into a new
     * one.
     */
    override fun highlightCalvoZo(winterRouteIds: List<String>) =
        overlayHandler.selectCalvoZo(winterRouteIds as? ArrayList<String> ?: ArrayList(winterRouteIds))

    /**
     * Selects the POI through the POI handler; if no handler exists, nothing happens.
     */
    override fun showPoiLayer(poi: PoiBaseLayerData) {
        overlayHandler.getPoiBaseLayerHandler()?.selectPoi(poi)
    }

    companion object {
        val ignoredErrorCodes = arrayListOf("404")
    }
}
