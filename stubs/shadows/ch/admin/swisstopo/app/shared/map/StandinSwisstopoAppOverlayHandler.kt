// Stand-in for the native overlay controller of libswisstopo_app_shared (SwisstopoAppOverlayHandler):
// keeps the background and overlay layers per map side with their opacity, the selections and the
// scissor split, puts the GPS and smart-drawing layers on the map engine stand-in, and hands out the
// overlay handler stand-ins (StandinOverlayHandlers.kt). A map tap on a feature of a shown layer goes
// to the app's selection callbacks (StandinMapFeatures.kt); the scale delegate hears the map's scale
// on each camera change. It draws nothing itself.
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.database.LocationDatabase
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.NavixPointsOverlayCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.SwisstopoShaderFactory
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRenderer
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRendererScaleDelegate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.reportScaleBar
import ch.admin.swisstopo.app.shared.tracker.TrackerOverlayHandler
import io.ralmetra.garrovan.garrovan.ElevationDataDecoder
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import io.ralmetra.garrovan.garrovan.GarroVanLayerCallbackInterface
import io.ralmetra.garrovan.garrovan.GarroVanLayerInterface
import io.ralmetra.garrovan.garrovan.GarroVanTourType
import io.ralmetra.gps.shared.gps.GpsLayerInterface
import io.ralmetra.gps.shared.gps.GpsStyleInfoInterface
import io.ralmetra.mapscore.shared.graphics.common.Vec2F
import io.ralmetra.mapscore.shared.graphics.common.Vec3D
import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.camera.MapCameraListenerInterface
import io.ralmetra.mapscore.shared.map.controls.TouchInterface
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import io.ralmetra.mapscore.shared.map.loader.LoaderInterface

class StandinSwisstopoAppOverlayHandler(
    private val msdkMap: MapInterface,
    private val renderer: MapViewRenderer,
    val dpFactor: Float,
    loaders: List<LoaderInterface> = emptyList(),
    private val features: StandinMapFeatures? = null,
) : SwisstopoAppOverlayHandler() {
    private class Side {
        val layers = ArrayList<MapLayer>()
        val alpha = HashMap<MapLayer, Float>()
        var background: BackgroundMapLayer? = null
        var language: String? = null
    }

    private val left = Side()
    private val right = Side()
    private fun side(right: Boolean) = if (right) this.right else left

    /** Asks the loaders for the visible tiles of the shown layers (StandinVisibleTiles.kt). */
    val visibleTiles = StandinVisibleTiles(msdkMap, loaders, 160f * dpFactor)

    private fun updateTiles() = visibleTiles.setLayers(
        listOfNotNull(left.background, right.background).distinct(),
        (left.layers + right.layers).distinct(),
    )

    var timestampIndex = 0; private set
    var overdraw = false; private set
    var adaptScaleToScreen = false; private set
    var scissorFraction = 1f; private set
    var vectorOverlayAdded = false; private set
    private var gpsLayer: GpsLayerInterface? = null
    private var garroVanLayer: GarroVanLayerInterface? = null
    private var poiOverlay: StandinPoiOverlayHandler? = null
    private var allPois: StandinAllPoisOverlayHandler? = null
    private var tourOverlay: StandinTourOverlayHandler? = null
    private var allTours: StandinAllToursOverlayHandler? = null
    private var revisions: StandinRevisionsdienstOverlayHandler? = null
    private var tracker: StandinTrackerOverlayHandler? = null
    private var messen: StandinMessenOverlayHandler? = null
    private var offline: StandinOfflineOverlayHandler? = null
    private val poiBase = StandinPoiBaseLayerHandler()
    private var poiBaseCallback: PoiBaseLayerCallback? = null
    private var navixCallbacks: NavixPointsOverlayCallbacks? = null
    private var scaleDelegate: Pair<BackgroundMapLayer, MapViewRendererScaleDelegate?>? = null

    val selectedCalvoZo = LinkedHashSet<String>()
    var selectedUasZone: Long? = null; private set
    var selectedRegion: Pair<RegionLayerType, Long>? = null; private set
    var selectedGeologicalPoi: Long? = null; private set
    var selectedGeologicalArea: Long? = null; private set
    var schiessSelection: List<String> = emptyList(); private set
    var schiessFocus: String? = null; private set
    var bergbahnen: Triple<List<String>, List<String>, List<String>> = Triple(emptyList(), emptyList(), emptyList()); private set

    @Suppress("UNCHECKED_CAST")
    private fun <T> none(): T = null as T

    /** A confirmed tap puts the measuring layer's point B there while it is shown; else it selects the feature of a shown layer, or a report of the revision layer, under the finger (within 24 dp). */
    private val taps = object : TouchInterface() {
        override fun onClickConfirmed(posScreen: Vec2F): Boolean {
            messen?.let { m -> msdkMap.camera.coordFromScreenPosition(posScreen).let { m.tap(Lv95Coordinate(it.x, it.y)) }; return true }
            val shown = (left.layers + right.layers).map { it.name } + listOfNotNull(left.background, right.background).map { it.name } +
                listOfNotNull(revisions?.let { "REVISIONSDIENST" })
            return features?.select(msdkMap.camera.coordFromScreenPosition(posScreen), 24 * dpFactor * msdkMap.camera.metersPerPixel(),
                shown.toSet(), poiBaseCallback, revisions?.callbacks) ?: false
        }
        override fun onTouchDown(posScreen: Vec2F) = false
        override fun onClickUnconfirmed(posScreen: Vec2F) = false
        override fun onDoubleClick(posScreen: Vec2F) = false
        override fun onLongPress(posScreen: Vec2F) = false
        override fun onMove(deltaScreen: Vec2F, confirmed: Boolean, doubleClick: Boolean) = false
        override fun onMoveComplete() = false
        override fun onOneFingerDoubleClickMoveComplete() = false
        override fun onScroll(posScreen: Vec2F, scrollDelta: Float) = false
        override fun onTwoFingerClick(posScreen1: Vec2F, posScreen2: Vec2F) = false
        override fun onTwoFingerMove(posScreenOld: ArrayList<Vec2F>, posScreenNew: ArrayList<Vec2F>) = false
        override fun onTwoFingerMoveComplete() = false
        override fun clearTouch() {}
    }

    private var viewWidth = 0f

    /** Each camera change tells the scale delegate the map's scale. */
    private val cameraListener = object : MapCameraListenerInterface() {
        override fun onCameraChange(viewMatrix: ArrayList<Float>, projectionMatrix: ArrayList<Float>, origin: Vec3D, verticalFov: Float,
                                    horizontalFov: Float, width: Float, height: Float, focusPointAltitude: Float, focusPointPosition: Coord, zoom: Float) {
            viewWidth = width
            reportScale()
        }
        override fun onVisibleBoundsChanged(visibleBounds: RectCoord, zoom: Double) {}
        override fun onRotationChanged(angle: Float) {}
        override fun onMapInteraction() {}
    }

    init {
        msdkMap.touchHandler.insertListener(taps, 0)
        msdkMap.camera.addListener(cameraListener)
    }

    /** The scale (at the delegate's pixels per inch) and a round-numbered bar of at most its share of the view's width. */
    private fun reportScale() {
        val delegate = scaleDelegate?.second ?: return
        if (viewWidth <= 0f) return
        val mpp = msdkMap.camera.metersPerPixel()
        delegate.reportScaleBar((viewWidth * delegate.getTargetWidthRatio()).coerceAtLeast(1f), mpp, Math.round(mpp * delegate.getPixelsPerInch() / 0.0254).toInt())
    }

    override fun getMapLayers(right: Boolean): ArrayList<MapLayer> = ArrayList(side(right).layers)

    override fun setMapLayers(layers: ArrayList<MapLayer>, right: Boolean) {
        side(right).layers.apply { clear(); addAll(layers.distinct()) }
        renderer.reloadOverlays()
        updateTiles()
    }

    override fun setBackgroundLayer(layer: BackgroundMapLayer, right: Boolean, lang: String) {
        side(right).background = layer
        side(right).language = lang
        renderer.reloadOverlays()
        updateTiles()
    }

    override fun removeBackgroundLayer(right: Boolean) { side(right).background = null; updateTiles() }

    fun backgroundLayer(right: Boolean): BackgroundMapLayer? = side(right).background
    fun alpha(layer: MapLayer, right: Boolean): Float = side(right).alpha[layer] ?: 1f

    override fun setAlpha(layer: MapLayer, alpha: Float, right: Boolean) { side(right).alpha[layer] = alpha.coerceIn(0f, 1f) }
    override fun setTimestampIndex(index: Int) { timestampIndex = index }

    override fun addGpsOverlay(gpsStyle: GpsStyleInfoInterface): GpsLayerInterface {
        removeGpsOverlay()
        return GpsLayerInterface.create(gpsStyle, msdkMap).also {
            gpsLayer = it
            msdkMap.addLayer(it.asLayerInterface())
        }
    }

    override fun removeGpsOverlay() {
        gpsLayer?.let { msdkMap.removeLayer(it.asLayerInterface()) }
        gpsLayer = null
    }

    override fun setOverdrawEnabled(enabled: Boolean) { overdraw = enabled }
    override fun setAdaptScaleToScreen(adaptScaleToScreen: Boolean) { this.adaptScaleToScreen = adaptScaleToScreen }

    override fun addPoiOverlay(coordinate: Lv95Coordinate, box: ArrayList<Lv95Coordinate>?, delegate: PoiOverlayDelegate, zoomLevel: Int,
                               shouldZoom: Boolean, isGps: Boolean, locationDatabase: LocationDatabase): PoiOverlayHandler {
        val handler = StandinPoiOverlayHandler(coordinate, delegate)
        locationDatabase.getAllFavoriteLocations().firstOrNull { it.coordinate == coordinate }?.let { fav ->
            locationDatabase.getFavoriteColor(fav.id)?.let { handler.setIsFavorite(true, it) }
        }
        poiOverlay = handler
        return handler
    }

    override fun removePoiOverlay() { poiOverlay = null }

    override fun addAllPoisOverlay(locationDatabase: LocationDatabase, delegate: PoiOverlayDelegate): AllPoisOverlayHandler =
        StandinAllPoisOverlayHandler(locationDatabase, delegate).also { allPois = it }

    override fun removeAllPoisOverlay() { allPois = null }

    override fun addTourOverlay(tourId: Long, database: TourDatabase, delegate: TourOverlayCallback, moveToTour: Boolean): TourOverlayHandler =
        StandinTourOverlayHandler(tourId, delegate, database.getTourColor(tourId).color).also { tourOverlay = it }

    override fun addTourOverlayForNavigation(tour: TourDetail, delegate: TourOverlayCallback, moveToTour: Boolean, lineColorHex: String): TourOverlayHandler =
        StandinTourOverlayHandler(tour.id, delegate, lineColorHex).also { tourOverlay = it }

    override fun removeTourOverlay() { tourOverlay = null }

    override fun addAllToursOverlay(database: TourDatabase, delegate: TourOverlayCallback): AllToursOverlayHandler =
        StandinAllToursOverlayHandler(database, delegate).also { it.loadAllTours(); allTours = it }

    override fun removeAllToursOverlay() { allTours = null }
    /** The base map's style (and with it the POI metadata) is ready at once. */
    override fun setPoiBaseLayerCallback(handler: PoiBaseLayerCallback) {
        poiBaseCallback = handler
        handler.finishedParsingStyleJson()
    }
    override fun addVectorOverlay() { vectorOverlayAdded = true }

    /** The smart-drawing layer comes from libgarrovan's own factories and is put on the map. */
    private fun addGarroVan(layer: GarroVanLayerInterface?, tourType: GarroVanTourType?): GarroVanLayerInterface {
        removeGarroVanOverlay()
        layer?.let { l ->
            tourType?.let { l.setTourType(it, 1.0, false) }
            l.asLayerInterface()?.let { msdkMap.addLayer(it) }
            (l as? io.ralmetra.garrovan.garrovan.StandinGarroVanLayer)?.attach(msdkMap)
            garroVanLayer = l
        }
        return layer ?: none()
    }

    override fun addRealgraphFeedbackDrawingOverlay(fallbackElevationProvider: FallbackElevationProvider, elevationDataDecoder: ElevationDataDecoder,
                                                    callbacks: GarroVanLayerCallbackInterface, railways: Boolean): GarroVanLayerInterface =
        addGarroVan(GarroVanLayerInterface.createDrawOnClickLayer(null, callbacks, true, false, null), null)

    override fun addGarroVanOverlay(fallbackElevationProvider: FallbackElevationProvider, elevationDataDecoder: ElevationDataDecoder,
                                    callbacks: GarroVanLayerCallbackInterface, forceDirectRouting: Boolean, tourType: GarroVanTourType): GarroVanLayerInterface =
        addGarroVan(
            if (forceDirectRouting) GarroVanLayerInterface.createDirectRoutingLayer(null, callbacks, true, false, null)
            else GarroVanLayerInterface.create(null, callbacks, true, false, null),
            tourType
        )

    override fun removeGarroVanOverlay() {
        garroVanLayer?.asLayerInterface()?.let { msdkMap.removeLayer(it) }
        (garroVanLayer as? io.ralmetra.garrovan.garrovan.StandinGarroVanLayer)?.detach()
        garroVanLayer = null
    }

    override fun setGarroVanTourType(tourType: GarroVanTourType, speedFactor: Double) {
        garroVanLayer?.setTourType(tourType, speedFactor, true)
    }

    override fun addRevisionsdienstLayer(callbacks: RevisionsdienstOverlayCallbacks): RevisionsdienstOverlayHandler =
        StandinRevisionsdienstOverlayHandler(callbacks).also { revisions = it }

    override fun removeRevisionsdienstLayer() { revisions = null }

    override fun addTrackerOverlay(overlayCallback: TrackerOverlayCallbacks): TrackerOverlayHandler =
        StandinTrackerOverlayHandler(overlayCallback).also { tracker = it }

    override fun removeTrackerOverlay() { tracker = null }

    override fun selectCalvoZo(identifiers: ArrayList<String>) { selectedCalvoZo.addAll(identifiers) }
    override fun deselectCalvoZo(identifiers: ArrayList<String>) { selectedCalvoZo.removeAll(identifiers.toSet()) }
    override fun selectUasActivityZone(identifier: Long) { selectedUasZone = identifier }
    override fun selectRegion(type: RegionLayerType, identifier: Long) { selectedRegion = type to identifier }
    override fun selectGeologicalPoi(identifier: Long) { selectedGeologicalPoi = identifier }
    override fun selectGeologicalArea(identifier: Long) { selectedGeologicalArea = identifier }

    override fun resetAllLayerSelections() {
        selectedCalvoZo.clear()
        selectedUasZone = null
        selectedRegion = null
        selectedGeologicalPoi = null
        selectedGeologicalArea = null
        clearSchiessSelection()
    }

    override fun setNavixPointsCallbacks(callbacks: NavixPointsOverlayCallbacks) { navixCallbacks = callbacks }
    override fun setSchiessSelection(metas: ArrayList<String>) { schiessSelection = ArrayList(metas) }
    override fun setSchiessFocusSelectionAt(index: Int) { schiessFocus = schiessSelection.getOrNull(index) }
    override fun setSchiessFocusSelection(meta: String?) { schiessFocus = meta }
    override fun clearSchiessSelection() { schiessSelection = emptyList(); schiessFocus = null }
    override fun clearSchiessFocusSelection() { schiessFocus = null }

    override fun updateBergbahnenStatus(open: ArrayList<String>, prep: ArrayList<String>, closed: ArrayList<String>) {
        bergbahnen = Triple(ArrayList(open), ArrayList(prep), ArrayList(closed))
    }

    override fun removeMessenOverlay() { messen = null }

    override fun addMessenOverly(callbacks: MessenOverlayCallbacks, shaderFactory: SwisstopoShaderFactory): MessenOverlayHandler =
        StandinMessenOverlayHandler(callbacks).also { messen = it }

    override fun addOfflineOverlay(callbacks: OfflineOverlayCallbacks?): OfflineOverlayHandler =
        StandinOfflineOverlayHandler(callbacks).also { offline = it }

    override fun removeOfflineOverlay() { offline = null }
    override fun setLeftRightScissor(widthFraction: Float) { scissorFraction = widthFraction.coerceIn(0f, 1f) }
    override fun getPoiBaseLayerHandler(): PoiBaseLayerHandler = poiBase

    override fun addScaleDelegateToLayer(layer: BackgroundMapLayer, scaleDelegate: MapViewRendererScaleDelegate?) {
        this.scaleDelegate = layer to scaleDelegate
        reportScale()
    }

    override fun removeScaleDelegate() {
        scaleDelegate = null
        renderer.removeScaleDelegate()
    }
}
