/*
 * Hosts the map view. onViewCreated builds the tile loaders and the map view, wires the touch and
 * camera listeners, and creates the MapViewController2 that later calls go through. It then
 * restores the saved camera position and subscribes to the view models. The map engine calls back
 * through the MapViewCallback and MapLayerListener overrides, which turn taps on map features into
 * bottom sheets, supply tile and icon textures, and report scale, rotation and errors to the view
 * models. Split mode is read from the arguments in onCreate. It sets up left and right layers
 * separately and makes most feature callbacks return without a sheet. mapOverlayHandler is
 * lateinit, so onStop and onDestroyView rely on onViewCreated having run first.
 */
package app.map

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.asFlow
import fenlatro.FenlaTroFragment as UnterkunftBottomSheet
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsManager
import facility.status.GarrinorStatusType
import app.revision.RevisionLocationFragment as CoordinateListBottomSheet
import app.retrofit.cron.ResourceState
import uas.UasActivityZoneSheet as UasZoneBottomSheet
import error.ErrorViewModel
import app.extensions.toSearchItem
import geology.poi.GeologyBottomSheetFragment as GeologieAreaBottomSheet
import geology.poi.GeologyPoiInfoBottomSheetFragment as GeologiePoiBottomSheet
import gps.GpsDetailSheet as GpsPositionSheet
import app.herdenschutz.HerdenschutzBottomSheet
import wellenia.WelleniaBottomSheetFragment as HtmlBottomSheet
import app.location2.GpsViewModel
import app.location2.LocationDetailBottomSheetFragment
import app.map.loader.TileDownloader
import app.map.loader.TileLoader
import app.map.ui.MapTextures
import app.map.ui.ScaleUnitProvider
import location.ErrorCode
import layers.legend.MapSide
import poi.PoiSearchState
import poi.PoiMetadataCache
import app.points.PointsBottomSheet
import app.publictransport.StationDeparturesBottomSheetFragment
import pririvio.PririVioBottomSheet as RegionBottomSheet
import app.sheets.RevisionInfoBottomSheet as RevisionListFragment
import app.revisions.details.RevisionDetailsFragment as RevisionInfoBottomSheet
import rennoro.ui.RennoroBottomSheetFragment as RennoroBottomSheet
import settings.PowerMode
import settings.SettingsViewModel
import app.storage.AppPreferences
import app.storage.TilesRepository
import tours.ToursViewModel
import app.evrovik.EvroVikBottomSheet as TrailClosureBottomSheet
import app.trails.TrailMarkerType
import app.ui2.BaseFragment
import app.util.collectWhenResumed
import app.util.collectWhenStarted
import app.calvozo.CalvoZoFragment as CalvoZoBottomSheet
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.GeologieAreaInfo
import ch.admin.swisstopo.app.shared.Layer.GeologiePoiInfo
import ch.admin.swisstopo.app.shared.errors.AppErrorState
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.PublicTransportStation
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.ScaleInfo
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.ScaleUnitConfiguration
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatus
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatusType
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.VectorHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.BitmapTextureHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.MapViewCallback
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.VectorTextureHolder
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerCallback
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.app.shared.map.RegionInfo
import ch.admin.swisstopo.app.shared.map.RegionLayerType
import ch.admin.swisstopo.app.shared.map.UasActivityZone
import ch.admin.swisstopo.app.shared.map.WinterChmobRoute
import ch.admin.swisstopo.app.shared.map.WinterRouteGroup
import ch.admin.swisstopo.app.shared.map.WinterUnterkunft
import ch.admin.swisstopo.gesperrtewanderwege.GesperrteWanderwege
import ch.admin.swisstopo.herdenschutz.HerdenschutzArea
import ch.admin.swisstopo.revisions.Revision
import ch.admin.swisstopo.rennoro.data.RennoroDetail
import ch.admin.swisstopo.storage.models.MapLayerDescription
import ch.admin.swisstopo.storage.models.MapPositionAndZoom
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.ralmetra.gps.shared.gps.GpsLayerCallbackInterface
import io.ralmetra.gps.shared.gps.GpsMode
import io.ralmetra.mapscore.shared.graphics.common.Vec2F
import io.ralmetra.mapscore.shared.graphics.common.Vec3D
import io.ralmetra.mapscore.shared.map.camera.MapCameraListenerInterface
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import io.ralmetra.mapscore.shared.map.scheduling.ExecutionEnvironment
import io.ralmetra.mapscore.shared.map.scheduling.TaskConfig
import io.ralmetra.mapscore.shared.map.scheduling.TaskInterface
import io.ralmetra.mapscore.shared.map.scheduling.TaskPriority
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine

class MapFragment : BaseFragment(R.layout.fragment_map), MapViewCallback, MapLayerListener {

    private val settingsViewModel: SettingsViewModel by activityViewModels()
    private val errorViewModel: ErrorViewModel by activityViewModels()
    private val layersViewModel: MapViewModel by activityViewModels()
    private val locationViewModel: ToursViewModel by activityViewModels()
    private val gpsViewModel: GpsViewModel by activityViewModels()

    /**
     * Lazy because it needs requireContext(), which only works once the fragment is attached; the
     * first use is in onViewCreated, when the tile loaders are built.
     */
    private val tilesRepository: TilesRepository by lazy { TilesRepository.getInstance(requireContext()) }

    /**
     * Computes 180 divided by the width of one pixel in metres (0.0254 m per inch over xdpi). For
     * example, xdpi = 400 gives 0.0254 / 400 = 0.0000635 m, so the scale is about 2,834,646. It is
     * used only when no saved camera position exists.
     */
    val initialScale by lazy {
        180.0 / (0.0254 / resources.displayMetrics.xdpi)
    }

    /**
     * Assigned in onViewCreated and used by nearly every callback; reading it before the view
     * exists throws UninitializedPropertyAccessException.
     */
    private lateinit var mapOverlayHandler: MapViewController2
    private var infoImageView: ImageView? = null
    /**
     * Cache for getScaleUnitConfiguration, cleared in onDestroyView so it is built again from the
     * current context for the next view.
     */
    private var scaleUnitConfiguration: ScaleUnitConfiguration? = null

    /**
     * The running Garrinor status collection, if any; it is replaced by
     * startCollectingGarrinorStatus and cancelled when no vector basemap is shown.
     */
    private var garrinorJob: Job? = null

    companion object {
        private const val ARG_KEY_SPLIT_MODE = "ARG_KEY_SPLIT_MODE"

        val TAG = MapFragment::class.java.canonicalName

        /**
         * Stores the split flag in the arguments Bundle, which Android restores when it recreates
         * the fragment; onCreate reads it back into the view model.
         */
        fun newInstance(
            splitMode: Boolean = false,
        ): MapFragment {
            return MapFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_KEY_SPLIT_MODE, splitMode)
                }
            }
        }
    }

    /**
     * Clears the scale cache, tears down the map controller and tells the settings view model that
     * the map is gone; the view is destroyed but the fragment may come back with a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        scaleUnitConfiguration = null
        mapOverlayHandler.destroy()
        settingsViewModel.onMapDestroyed()
    }

    /**
     * Ignored when the fragment is not attached, so callbacks that arrive after detach do not
     * reach the activity-scoped error view model.
     */
    override fun showError(state: AppErrorState) {
        if (isAdded) {
            errorViewModel.setAppErrorState(state)
        }
    }

    /**
     * Converts the legacy LV95 points to the network model type, then prefers to update an already
     * open sheet instead of stacking a new one.
     */
    override fun showCoordinates(coordinates: ArrayList<Lv95Coordinate>) {
        val lv95Coordinates = ArrayList(
            coordinates.map { ch.admin.swisstopo.net.model.location.Lv95Coordinate.fromLegacy(it) }
        )
        val coordinateListSheet = parentFragmentManager
            .findFragmentByTag(CoordinateListBottomSheet::class.java.canonicalName) as? CoordinateListBottomSheet
        val pointsSheet = parentFragmentManager
            .findFragmentByTag(PointsBottomSheet::class.java.canonicalName) as? PointsBottomSheet

        // An open PointsBottomSheet takes precedence over an open coordinate list sheet; only when
        // neither is found is a new coordinate list sheet created.
        if (pointsSheet != null) {
            // update the coordinates of the open sheet
            pointsSheet.setCoordinates(lv95Coordinates)
            pointsSheet.setZoom(mapOverlayHandler.getZoomLevel())
        } else if (coordinateListSheet != null) {
            // update the coordinates of the open sheet
            coordinateListSheet.setCoordinates(lv95Coordinates)
            coordinateListSheet.setZoom(mapOverlayHandler.getZoomLevel().toFloat())
        } else {
            // create and show the new fragment
            val newFragment = CoordinateListBottomSheet.newInstance(lv95Coordinates)
            newFragment.setZoom(mapOverlayHandler.getZoomLevel().toFloat())
            // The new sheet is created and given its zoom right away, but the fragment transaction
            // waits for runWhenReady.
            runWhenReady {
                newFragment.showSheet(parentFragmentManager, addToBackStack = true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        infoImageView = findImageViewById(R.id.map_info_image_view)

        // Two loaders: the first is given the tiles repository and the flag true, the second only
        // the context; setupMap receives them in this order.
        val tileLoaders = arrayOf(
            TileLoader(requireContext(), true, tilesRepository),
            TileLoader(requireContext())
        ).asIterable().toList()

        val mapsSdkMapView = findView<SwisstopoMapView>(R.id.mapsdk_map_view).apply {
            setupMap(ArrayList(tileLoaders))
            registerLifecycle(this@MapFragment.lifecycle)
            // setBaseLayerType(null) leaves the engine without a built-in base layer;
            // setupMapLayers sets the background layers later.
            setBaseLayerType(null)
            getMapInterface().touchHandler.insertListener(object : MapTouchListener() {

                // Double taps, two-finger gestures and confirmed drags all count as user
                // interaction for the view model.
                override fun onDoubleClick(posScreen: Vec2F): Boolean {
                    // notify the view model about the user interaction
                    layersViewModel.onUserInteraction()
                    return super.onDoubleClick(posScreen)
                }

                // A move is reported only when confirmed or part of a double click, so small
                // unconfirmed drags do not count as interaction.
                override fun onMove(deltaScreen: Vec2F, confirmed: Boolean, doubleClick: Boolean): Boolean {
                    // notify the view model about the user interaction
                    if (confirmed || doubleClick) {
                        layersViewModel.onUserInteraction()
                    }
                    return super.onMove(deltaScreen, confirmed, doubleClick)
                }

                override fun onTwoFingerMove(
                    posScreenOld: ArrayList<Vec2F>,
                    posScreenNew: ArrayList<Vec2F>
                ): Boolean {
                    // notify the view model about the user interaction
                    layersViewModel.onUserInteraction()
                    return super.onTwoFingerMove(posScreenOld, posScreenNew)
                }

                // Converts the screen point to a map coordinate and then to EPSG:2056 (LV95,
                // metres). The floats hold eastings between 2^21 and 2^22 in steps of 0.25 m.
                // Returning true consumes the click even when the camera yields no coordinate.
                override fun onClickConfirmed(posScreen: Vec2F): Boolean {
                    val coord = mapInterface?.camera?.coordFromScreenPosition(posScreen)
                    if (coord != null) {
                        val coord2056 = CoordinateConversionHelperInterface.independentInstance()
                            .convert(CoordinateSystemIdentifiers.EPSG2056(), coord)
                        didTap(MapCoordinate(coord2056.x.toFloat(), coord2056.y.toFloat()))
                    }
                    return true
                }
            }, 0)
        }

        mapsSdkMapView.getMapInterface().camera.addListener(object : MapCameraListenerInterface() {
            override fun onCameraChange(
                viewMatrix: ArrayList<Float>,
                projectionMatrix: ArrayList<Float>,
                origin: Vec3D,
                verticalFov: Float,
                horizontalFov: Float,
                width: Float,
                height: Float,
                focusPointAltitude: Float,
                focusPointPosition: Coord,
                zoom: Float
            ) {
                // no-op
            }

            // Only the zoom is forwarded; the visible bounds are dropped.
            override fun onVisibleBoundsChanged(visibleBounds: RectCoord, zoom: Double) {
                layersViewModel.onZoomChanged(zoom)
            }

            // Rotation goes through onRotate, the same path the engine callback uses, so the view
            // model gets the heading as a Float either way.
            override fun onRotationChanged(rotation: Float) {
                this@MapFragment.onRotate(rotation.toDouble())
            }

            override fun onMapInteraction() {
                // no-op
            }

        })

        val context = requireContext()

        // The fragment is passed twice, once for each callback interface it implements. The
        // anonymous GPS callback handles taps on the user's position and mode changes made by the
        // engine.
        mapOverlayHandler = MapViewController2(
            mapsSdkMapView,
            this,
            this,
            object : GpsLayerCallbackInterface {
                // The tapped GPS point is converted to LV95. The third sheet argument is true only
                // when locationViewModel.selectedId is null.
                override fun onPointClick(clickPosition: Coord) {
                    val destCoordinates = CoordinateConversionHelperInterface.independentInstance()
                        .convert(CoordinateSystemIdentifiers.EPSG2056(), clickPosition)
                    val standardGpsDetailSheet = GpsPositionSheet.newInstance(
                        ch.admin.swisstopo.net.model.location.Lv95Coordinate(destCoordinates.x, destCoordinates.y),
                        50,
                        locationViewModel.selectedId.value == null
                    )
                    runWhenReady {
                        standardGpsDetailSheet.showSheet(parentFragmentManager, addToBackStack = true)
                    }
                }

                // Mode changes made by the engine go to the view model, whose gpsMode observer
                // then calls setGpsMode here.
                override fun modeDidChange(gpsModeLegacy: GpsMode) {
                    gpsViewModel.setGpsMode(gpsModeLegacy)
                }

            },
            context,
            resources,
            true
        )

        // On layouts where the drawer sits beside the map, the map gets a left padding of the side
        // sheet width; split mode never gets this padding.
        if (resources.getBoolean(R.bool.map_drawer_side_by_side) && !layersViewModel.isSplitMode()) {
            mapOverlayHandler.setPaddingLeft(
                resources.getDimensionPixelOffset(
                    R.dimen.bottom_sheet_width_on_tablet_or_landscape
                )
            )
        }

        // Now that the handler is instantiated, observe livedata.
        layersViewModel.overlayActions().observe(viewLifecycleOwner) { action -> action(mapOverlayHandler) }
        // GPS location and heading are pushed straight to the controller for as long as the view
        // lifecycle is active.
        gpsViewModel.location.observe(viewLifecycleOwner) { location -> mapOverlayHandler.updateGpsPosition(location) }
        gpsViewModel.heading.observe(viewLifecycleOwner) { heading -> mapOverlayHandler.updateHeading(heading) }
        // whenever the user changes the gps visualization mode, call setGpsMode.
        gpsViewModel.gpsMode.observe(viewLifecycleOwner) { mode -> setGpsMode(mode!!) }

        // Falls back to a fixed LV95 easting and northing with initialScale when nothing was
        // saved; onStop writes the position that is read here.
        val appPrefs = AppPreferences.getInstance(requireContext())
        // Get the previous position and zoom from AppPreferences or use the default home position and zoom.
        val posAndZoom: MapPositionAndZoom = appPrefs.getCenterMapPosition(requireContext()) ?: MapPositionAndZoom(
            2641974.5,
            1220521.25,
            initialScale
        )
        // Restore the previous position and zoom.
        mapOverlayHandler.moveCameraTo(posAndZoom)


        // Split mode always starts in STANDARD. Otherwise FOLLOW is set unless
        // isLastLocationAtStart is true, in which case the current mode stays.
        if (layersViewModel.isSplitMode()) {
            runWhenReady {
                gpsViewModel.setGpsMode(GpsMode.STANDARD)
            }
        } else if (!AppPreferences.getInstance(requireContext()).isLastLocationAtStart) {
            runWhenReady {
                gpsViewModel.setGpsMode(GpsMode.FOLLOW)
            }
        }

        // Runs on every power mode emission while resumed. For example, NORMAL with
        // FOLLOW_AND_TURN keeps the screen on, and NORMAL with DISABLED resumes location updates.
        // LOW only clears the keep-screen-on flag in FOLLOW_AND_TURN. Every emission then updates
        // the GPS priority and the render settings.
        viewLifecycleOwner.collectWhenResumed(settingsViewModel.powerMode()) { powerMode ->
            val gpsMode = gpsViewModel.gpsMode().value
            when (powerMode) {
                PowerMode.NORMAL -> {
                    if (gpsMode == GpsMode.FOLLOW_AND_TURN) {
                        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else if (gpsMode == GpsMode.DISABLED) {
                        gpsViewModel.resumeLocationUpdates()
                    }
                }
                PowerMode.LOW -> {
                    if (gpsMode == GpsMode.FOLLOW_AND_TURN) {
                        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            }
            gpsViewModel.setPowerSettings(powerMode.priority)
            layersViewModel.updateRenderSettings { settings -> settings.applyPowerSettings(powerMode.mapSettings()) }
        }

        // Applied only on the first creation; after a recreation savedInstanceState is non-null
        // and the low-power GPS setup is not repeated.
        if (savedInstanceState == null && settingsViewModel.powerMode().value == PowerMode.LOW) {
            gpsViewModel.applyLowPowerMode()
        }

        // The layer setup is queued as a high-priority task in the GRAPHICS execution environment,
        // so setupMapLayers runs on the map's scheduler and not directly in onViewCreated.
        mapsSdkMapView.addTask(object : TaskInterface {
            override fun getConfig(): TaskConfig =
                TaskConfig(
                    "MapLayerSetup",
                    0,
                    TaskPriority.HIGH,
                    ExecutionEnvironment.GRAPHICS
                )

            override fun run() {
                setupMapLayers()
            }
        })
        // the Garrinor status is only collected while a vector basemap is shown
        viewLifecycleOwner.collectWhenStarted(
            combine(
                layersViewModel.selectedBackgroundLayer().asFlow(),
                layersViewModel.leftBackgroundLayer().asFlow(),
                layersViewModel.rightBackgroundLayer().asFlow()
            ) { leftLayer, rightLayer, backgroundLayer ->
                if (layersViewModel.isSplitMode()) {
                    // The lambda receives the selected, left and right layers in that order. In
                    // split mode the second and third values (left and right) are checked,
                    // otherwise only the first. Either kind of vector basemap counts.
                    rightLayer == BackgroundMapLayer.VECTOR_BASEMAP_WINTER ||
                        backgroundLayer == BackgroundMapLayer.VECTOR_BASEMAP_WINTER ||
                        rightLayer == BackgroundMapLayer.VECTOR_BASEMAP ||
                        backgroundLayer == BackgroundMapLayer.VECTOR_BASEMAP
                } else {
                    leftLayer == BackgroundMapLayer.VECTOR_BASEMAP_WINTER ||
                        leftLayer == BackgroundMapLayer.VECTOR_BASEMAP
                }
            }
        ) { showBergbahnen ->
            if (showBergbahnen) {
                // Re-emitting true is harmless because startCollectingGarrinorStatus cancels any
                // running job first.
                startCollectingGarrinorStatus()
            } else {
                // A false emission before any job exists does nothing, because of the safe call.
                garrinorJob?.cancel()
            }
        }
    }

    /**
     * Split mode sets the background layer, overlay layers and per-layer alpha once for the left
     * side (flag false) and once for the right side (flag true). Single mode passes true and also
     * attaches the controller's scale delegate to the background layer.
     */
    fun setupMapLayers() {
        val overlayHandler = mapOverlayHandler.overlayHandler
        if (layersViewModel.isSplitMode()) {
            val layerLeft = layersViewModel.backgroundLayerFor(MapSide.LEFT)
            overlayHandler.setBackgroundLayer(
                layerLeft,
                false,
                getString(R.string.language_key)
            )
            val mapLayersLeft = layersViewModel.mapLayersFor(MapSide.LEFT)
            // The ordered list of layers is set first, then each layer's alpha, so every setAlpha
            // targets a layer already passed to setMapLayers.
            overlayHandler.setMapLayers(mapLayersLeft.map { it.mapLayer }.toCollection(ArrayList()), false)
            mapLayersLeft.forEach { layerDescription ->
                overlayHandler.setAlpha(layerDescription.mapLayer, layerDescription.alpha, false)
            }
            val layerRight = layersViewModel.backgroundLayerFor(MapSide.RIGHT)
            overlayHandler.setBackgroundLayer(
                layerRight,
                true,
                getString(R.string.language_key)
            )
            val mapLayersRight = layersViewModel.mapLayersFor(MapSide.RIGHT)
            overlayHandler.setMapLayers(mapLayersRight.map { it.mapLayer }.toCollection(ArrayList()), true)
            mapLayersRight.forEach { layerDescription ->
                overlayHandler.setAlpha(layerDescription.mapLayer, layerDescription.alpha, true)
            }
        } else {
            val selectedBackgroundLayer = layersViewModel.backgroundLayerFor()
            overlayHandler.setBackgroundLayer(
                selectedBackgroundLayer,
                true,
                getString(R.string.language_key)
            )
            overlayHandler.addScaleDelegateToLayer(
                selectedBackgroundLayer,
                mapOverlayHandler.getScaleDelegate()
            )
            val mapLayers = layersViewModel.mapLayersFor()
            overlayHandler.setMapLayers(mapLayers.map { it.mapLayer }.toCollection(ArrayList()), true)
            mapLayers.forEach { layerDescription: MapLayerDescription ->
                overlayHandler.setAlpha(layerDescription.mapLayer, layerDescription.alpha, true)
            }
        }

        // The POI callback is registered after the layers exist; its methods can run while the map
        // loads styles and handles taps.
        mapOverlayHandler.setPoiCallback(
            object : PoiBaseLayerCallback() {
                // The sheet transaction is posted to the UI thread, so it happens there whatever
                // thread the layer calls from.
                override fun didSelectPoi(poi: PoiBaseLayerData) {
                    AnalyticsManager.trackEvent(AnalyticsEvent.PoiDetailView(poi.poiClass, poi.poiSubclass))
                    requireActivity().runOnUiThread {
                        poi.toSearchItem().showSheet(parentFragmentManager, addToBackStack = true)
                    }
                }

                // After the style JSON is parsed, the POI handler's metadata, possibly null, is
                // pushed to the view model.
                override fun finishedParsingStyleJson() {
                    val poiBaseLayerHandler = mapOverlayHandler.overlayHandler.getPoiBaseLayerHandler()
                    val metadata = poiBaseLayerHandler?.getMetadata()
                    layersViewModel.setPoiMetadata(metadata)
                }

                // Refreshes the view model's metadata on each query. It answers true only when
                // PoiMetadataCache.cache is non-null and has an entry for referenceClass.
                override fun hasData(referenceClass: String): Boolean {
                    val poiBaseLayerHandler = mapOverlayHandler.overlayHandler.getPoiBaseLayerHandler()
                    val metadata = poiBaseLayerHandler?.getMetadata()
                    layersViewModel.setPoiMetadata(metadata)
                    val map = PoiMetadataCache.cache
                    return map?.get(referenceClass) != null
                }
            }
        )
    }

    /**
     * Like the other feature callbacks, nothing is shown in split mode, and isAdded is checked
     * again when the deferred block runs, since the fragment may have been detached by then.
     */
    override fun showAccommodation(accommodation: WinterUnterkunft) {
        if (layersViewModel.isSplitMode()) {
            return
        }
        showFragmentWhenReady {
            if (isAdded) {
                UnterkunftBottomSheet.newInstance(accommodation)
                    .showSheet(parentFragmentManager, addToBackStack = true)
            }
        }
    }

    /**
     * Setzt den [GpsMode]. Im [GpsMode.FOLLOW_AND_TURN] wird das Display nicht mehr automatisch
     * ausgeschaltet. Ansonsten wird es wieder versetzt.
     * Im Power-Save-Mode ([PowerMode.LOW]) wird es ebenfalls wieder versetzt.
     *
     * @param gpsMode Neuer [GpsMode], auf den umgeschaltet werden soll
     */
    fun setGpsMode(gpsMode: GpsMode) {
        mapOverlayHandler.setGpsMode(gpsMode)
        // A null power mode is not LOW, so FOLLOW_AND_TURN keeps the screen on in that case too.
        val powerMode = settingsViewModel.powerMode().value
        if (gpsMode == GpsMode.FOLLOW_AND_TURN && powerMode != PowerMode.LOW) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun showRegion(regionInfo: RegionInfo, regionType: RegionLayerType) {
        if (layersViewModel.isSplitMode()) {
            return
        }
        showFragmentWhenReady {
            if (isAdded) {
                RegionBottomSheet.newInstance(regionInfo, regionType)
                    .showSheet(parentFragmentManager, addToBackStack = true)
            }
        }
    }

    /**
     * FragmentManager flag 0 pops everything above the revision list entry and keeps that entry
     * itself; nothing happens unless a revision detail sheet is present.
     */
    override fun resetLayers() {
        if (parentFragmentManager.findFragmentByTag(RevisionInfoBottomSheet::class.java.canonicalName) != null) {
            parentFragmentManager.popBackStack(
                RevisionListFragment::class.java.canonicalName, 0
            )
        }
    }

    override fun showGeologyPoi(geologyPoiInfo: GeologiePoiInfo) {
        if (layersViewModel.isSplitMode()) {
            return
        }
        showFragmentWhenReady {
            if (isAdded) {
                GeologiePoiBottomSheet.newInstance(geologyPoiInfo)
                    .showSheet(parentFragmentManager, addToBackStack = true)
            }
        }
    }

    /**
     * The JSON is parsed as a Revision. A literal null fails on the !! check, and that failure,
     * like any parse error, is only logged, so no sheet appears.
     */
    override fun showJsonWithStatus(json: String, status: Long) {
        if (layersViewModel.isSplitMode()) {
            return
        }
        showFragmentWhenReady {
            if (isAdded) {
                try {
                    val revision = Moshi.Builder().build().adapter(Revision::class.java).fromJson(json)!!
                    RevisionInfoBottomSheet.newInstance(revision, status)
                        .showSheet(parentFragmentManager, addToBackStack = true)
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }
            }
        }
    }

    /**
     * Same pattern for trail closures: the JSON is parsed into GesperrteWanderwege, and any
     * failure is logged and swallowed.
     */
    override fun showGeoJson(json: String) {
        if (layersViewModel.isSplitMode()) {
            return
        }
        showFragmentWhenReady {
            if (isAdded) {
                try {
                    val adapter: JsonAdapter<GesperrteWanderwege> =
                        Moshi.Builder().build().adapter(GesperrteWanderwege::class.java)
                    val wanderwege = adapter.fromJson(json)!!
                    TrailClosureBottomSheet.newInstance(wanderwege)
                        .showSheet(parentFragmentManager, addToBackStack = true)
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }
            }
        }
    }

    /**
     * Cancelling first ensures only one collector updates the status at a time. The new job is
     * tied to viewLifecycleOwner and is active only while started.
     */
    fun startCollectingGarrinorStatus() {
        garrinorJob?.cancel()
        garrinorJob = viewLifecycleOwner.collectWhenStarted(layersViewModel.garrinorStatus(requireContext())) { result ->
            if (result is ResourceState.Result) {
                val garrinorStatusList = result.data
                val garrinorList = garrinorStatusList.statuses
                // Splits the statuses into three apiId lists. For example, A OPEN, B CLOSED, C
                // OPEN gives open [A, C], in preparation [] and closed [B]. Statuses of any other
                // type appear in none of the lists.
                mapOverlayHandler
                    .overlayHandler
                    .updateBergbahnenStatus(
                        garrinorList.filter { it.status == GarrinorStatusType.OPEN }
                            .map { it.apiId }
                            .toCollection(ArrayList()),
                        garrinorList.filter { it.status == GarrinorStatusType.IN_PREPARATION }
                            .map { it.apiId }
                            .toCollection(ArrayList()),
                        garrinorList.filter { it.status == GarrinorStatusType.CLOSED }
                            .map { it.apiId }
                            .toCollection(ArrayList())
                    )
            }
        }
    }

    /**
     * The configuration is built on first call and reused until onDestroyView clears it. Without a
     * context the default configuration is used and cached as well.
     */
    override fun getScaleUnitConfiguration(): ScaleUnitConfiguration {
        if (scaleUnitConfiguration != null) {
            return scaleUnitConfiguration as ScaleUnitConfiguration
        }
        val context = context
        scaleUnitConfiguration = if (context != null) {
            ScaleUnitProvider.getScaleUnitConfiguration(context)
        } else {
            ScaleUnitProvider.getDefaultScaleUnitConfiguration()
        }
        return scaleUnitConfiguration as ScaleUnitConfiguration
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so isSplitMode() is already correct when the view and layers
        // are set up. Missing arguments mean false.
        layersViewModel.setSplitMode(arguments?.getBoolean(ARG_KEY_SPLIT_MODE, false) ?: false)
    }

    /**
     * The tapped coordinate is not used; only the tap event reaches the view model.
     */
    override fun didTap(mapCoordinate: MapCoordinate) {
        layersViewModel.onMapTapped()
    }

    /**
     * All three collections are passed unchanged to the sheet.
     */
    override fun showCalvoZo(
        calvoZo: ArrayList<WinterRouteGroup>,
        chmobRoutes: ArrayList<WinterChmobRoute>,
        calvoZoSelectedIds: Set<String>
    ) {
        if (layersViewModel.isSplitMode()) {
            return
        }
        showFragmentWhenReady {
            if (isAdded) {
                CalvoZoBottomSheet.newInstance(calvoZo, chmobRoutes, calvoZoSelectedIds)
                    .showSheet(parentFragmentManager, addToBackStack = true)
            }
        }
    }

    override val mapTilesBaseUrl: String = "https://wmts.geo.admin.ch/1.0.0/ch.swisstopo.pixelkarte-farbe/default/current/21781"

    override fun showHtmlPage(json: String) {
        if (layersViewModel.isSplitMode()) {
            return
        }
        showFragmentWhenReady {
            if (isAdded) {
                try {
                    val moshi = Moshi.Builder().build()
                    // The shape of the payload is decided by its first non-blank character.
                    // "[{..},{..}]" goes to the list sheet and "[{..}]" to the single-detail
                    // sheet. An empty array has size 0 and also takes the list path. Anything else
                    // is parsed as one object.
                    if (json.trim().startsWith("[")) {
                        val adapter: JsonAdapter<List<RennoroDetail>> = moshi.adapter(
                            Types.newParameterizedType(List::class.java, RennoroDetail::class.java)
                        )
                        val details = adapter.fromJson(json)!!
                        val sheet = if (details.size == 1) {
                            RennoroBottomSheet.newInstance(details.first())
                        } else {
                            RennoroBottomSheet.newInstanceForList(details)
                        }
                        sheet.showSheet(parentFragmentManager, addToBackStack = true)
                    } else {
                        val detail = moshi.adapter(RennoroDetail::class.java).fromJson(json)!!
                        RennoroBottomSheet.newInstance(detail)
                            .showSheet(parentFragmentManager, addToBackStack = true)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }
            }
        }
    }

    /**
     * No split mode check here; station sheets open in both modes through runWhenReady.
     */
    override fun showStation(station: PublicTransportStation) {
        val fragment = StationDeparturesBottomSheetFragment.newInstance(
            station.identifier,
            station.name,
            ch.admin.swisstopo.net.model.location.Lv95Coordinate.fromLegacy(station.position)
        )
        runWhenReady { fragment.showSheet(parentFragmentManager, addToBackStack = true) }
    }

    /**
     * Parsed as a HerdenschutzArea with the same log-and-ignore handling on failure.
     */
    override fun showFeatureJson(json: String) {
        if (layersViewModel.isSplitMode()) {
            return
        }
        showFragmentWhenReady {
            if (isAdded) {
                try {
                    val adapter: JsonAdapter<HerdenschutzArea> =
                        Moshi.Builder().build().adapter(HerdenschutzArea::class.java)
                    val area = adapter.fromJson(json)!!
                    HerdenschutzBottomSheet.newInstance(area)
                        .showSheet(parentFragmentManager, addToBackStack = true)
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }
            }
        }
    }

    /**
     * When the fragment is detached, context is null and an ERROR_OTHER status with the generic
     * error code is returned instead of a download.
     */
    override fun loadImageTile(url: String): BitmapTextureHolder {
        return context
            ?.let { TileDownloader.getInstance(it).loadBitmapTexture(url) }
            ?: BitmapTextureHolder(
                null,
                TextureDownloadStatus(
                    TextureDownloadStatusType.ERROR_OTHER,
                    ErrorCode.Generic.code
                )
            )
    }

    /**
     * The vector fallback uses an empty byte array with the same ERROR_OTHER status.
     */
    override fun loadVectorTile(url: String): VectorHolder {
        return context
            ?.let { TileDownloader.getInstance(it).loadVectorTexture(url) }
            ?: VectorTextureHolder(
                ByteArray(0),
                TextureDownloadStatus(
                    TextureDownloadStatusType.ERROR_OTHER,
                    ErrorCode.Generic.code
                )
            )
    }

    override fun showScaleInfo(scaleInfo: ScaleInfo) {
        layersViewModel.setScaleInfo(scaleInfo)
    }

    /**
     * Long-press mode is switched on even in split mode; only the location sheet is skipped there.
     * The map coordinate is converted to LV95 for the sheet.
     */
    override fun onLongpress(mapCoordinate: MapCoordinate, radius: Int) {
        with(layersViewModel) {
            if (isLongpressActive().value == false) {
                activateLongpress()
            }
        }
        if (layersViewModel.isSplitMode()) {
            return
        }
        val coordinates = CoordinateSystemHelper.mapToLv95(mapCoordinate)
        val srcCoordinates = ch.admin.swisstopo.net.model.location.Lv95Coordinate(
            coordinates.east,
            coordinates.north
        )
        // True only when no selectedId is set in locationViewModel. Together with the radius, it
        // is passed to the location detail sheet.
        val showUserPositionMenuItem = locationViewModel.selectedId.value == null
        val sheet = LocationDetailBottomSheetFragment.newInstanceForCoordinate(
            srcCoordinates,
            radius,
            false,
            showUserPositionMenuItem,
            false
        )
        runWhenReady { sheet.showSheet(parentFragmentManager, addToBackStack = true) }
    }

    override fun onRotate(heading: Double) {
        layersViewModel.setMapRotation(heading.toFloat())
    }

    override fun showActivityZone(activityZone: UasActivityZone) {
        if (layersViewModel.isSplitMode()) {
            return
        }
        showFragmentWhenReady {
            if (isAdded) {
                UasZoneBottomSheet.newInstance(activityZone)
                    .showSheet(parentFragmentManager, addToBackStack = true)
            }
        }
    }

    /**
     * The chosen search category, when set, supplies the sheet title; with no category the title
     * is null.
     */
    override fun showPoi(poi: PoiBaseLayerData) {
        if (layersViewModel.isSplitMode()) {
            return
        }
        poi.stationId

        showFragmentWhenReady {
            if (isAdded) {
                val category = PoiSearchState.category
                val title = if (category != null) getString(category.titleRes) else null
                poi.toSearchItem(title).showSheet(parentFragmentManager, addToBackStack = true)
            }
        }
    }

    /**
     * Saves the camera each time the fragment stops, so the next onViewCreated can restore it.
     */
    override fun onStop() {
        super.onStop()
        val appPrefs = AppPreferences.getInstance(requireContext())
        appPrefs.setCenterMapPosition(mapOverlayHandler.getMapPositionAndZoom())
    }

    override fun showGeologyArea(geologyAreaInfo: GeologieAreaInfo) {
        if (layersViewModel.isSplitMode()) {
            return
        }
        showFragmentWhenReady {
            if (isAdded) {
                GeologieAreaBottomSheet.newInstance(geologyAreaInfo)
                    .showSheet(parentFragmentManager, addToBackStack = true)
            }
        }
    }

    /**
     * The HTML string goes to the sheet without being parsed.
     */
    override fun showHtmlDialog(htmlString: String) {
        if (layersViewModel.isSplitMode()) {
            return
        }
        showFragmentWhenReady {
            if (isAdded) {
                HtmlBottomSheet.newInstance(htmlString)
                    .showSheet(parentFragmentManager, addToBackStack = true)
            }
        }
    }

    override fun loadPoiIconTexture(iconName: String): BitmapTextureHolder =
        MapTextures.loadObstacleIcon(context, iconName)

    /**
     * Offline tiles come from the repository by tile position, zoom and layer name. A null result
     * becomes ERROR_404 with the generic code.
     */
    override fun loadImageTile(left: Long, top: Long, zoom: Long, layername: String): BitmapTextureHolder =
        tilesRepository.loadBitmapTile(left, top, zoom, layername)
            ?: BitmapTextureHolder(null, TextureDownloadStatus(TextureDownloadStatusType.ERROR_404, ErrorCode.Generic.code))

    /**
     * The vector variant falls back to an empty byte array with ERROR_404.
     */
    override fun loadVectorTile(left: Long, top: Long, zoom: Long, layername: String): VectorHolder =
        tilesRepository.loadVectorTile(left, top, zoom, layername)
            ?: VectorTextureHolder(ByteArray(0), TextureDownloadStatus(TextureDownloadStatusType.ERROR_404, ErrorCode.Generic.code))

    override fun loadIconTexture(iconName: String): BitmapTextureHolder = MapTextures.loadIconTexture(context, iconName)

    override fun loadTypeIcon(type: TrailMarkerType): BitmapTextureHolder = MapTextures.loadPathTypeTexture(context, type)

    /**
     * Same loader as loadPoiIconTexture, with an added colour resource argument.
     */
    override fun loadMarkerTexture(iconName: String): BitmapTextureHolder =
        MapTextures.loadObstacleIcon(context, iconName, R.color.hindernisse_orange)
}
