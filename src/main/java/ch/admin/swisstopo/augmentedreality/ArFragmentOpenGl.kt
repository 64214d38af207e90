/*
 * Hosts an OpenGL view that shows terrain tiles and POI labels in AR, VR or 3D map mode. It reads
 * the start position, mode and texture from its arguments, builds an ArSceneRenderer and wires its
 * callbacks for renderer readiness, tracking, POI taps and double taps. Once the renderer is
 * ready, the altitude limits are computed and low-resolution tiles stream into the scene, followed
 * by high-resolution tiles, while POIs are loaded, filtered and turned into label meshes. Position
 * changes from POI taps, double taps and tour progress all go through animatePositionTo, which
 * reloads high-res tiles and recomputes the altitude range. applyZoomLevel maps a 0–1 ratio to a
 * height above ground, switches the camera session against a threshold and refilters the visible
 * POIs, while scene changes are queued onto the render thread.
 */
package ch.admin.swisstopo.augmentedreality

import android.animation.ValueAnimator
import android.content.res.Configuration
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.ui2.BaseFragment
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.ar.ArCoordinate
import ch.admin.swisstopo.app.shared.ar.ArPoiFilterModel
import ch.admin.swisstopo.app.shared.ar.ArPoiHelper
import ch.admin.swisstopo.app.shared.ar.ArVector2d
import ch.admin.swisstopo.app.shared.ar.ArVector3d
import ch.admin.swisstopo.augmentedreality.util.ArMode
import app.ar.math.ArTrackingState
import app.ar.math.PoiLabelRenderer
import app.ar.math.ObjUtil
import app.ar.math.TileManager
import ch.admin.swisstopo.augmentedreality.util.data.TileTextureType
import ch.admin.swisstopo.augmentedreality.util.models.ArPoi
import ch.admin.swisstopo.augmentedreality.util.models.PoiType
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import app.mapui.ElevationProviderHolder
import ar.calvevio.HorizonCalculator
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tours.ProgressViewModel
import app.compass.SensorViewModel
import app.network.ArPoiServiceController
import altitude.AltitudeData
import app.tour.texture.TourTextureFactory
import app.mapping.coordinateAtProgress
import ar.ArViewModel
import java.util.Locale
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Fragment responsible for setting up an [ArSceneRenderer] and controlling the ar state and animations.
 */
class ArFragmentOpenGl : BaseFragment(R.layout.fragment_ar) {

    /**
     * Activity-scoped, so the selected POI, tour data, loading progress and altitude state are
     * shared with other screens of the same activity.
     */
    val arViewModel: ArViewModel by activityViewModels()
    private val progressViewModel: ProgressViewModel by activityViewModels()
    /**
     * Fragment-scoped sensor source; updateCameraHeading reads only the current value of its
     * heading.
     */
    val sensorData: SensorViewModel by viewModels()
    /**
     * Current position in absolute LV95 metres, not shifted into model coordinates. It is written
     * by the follow loop in animatePositionTo and read by computeMinAltitude, loadPois and the
     * distance computation.
     */
    var eastLv95 = 0f
    var northLv95 = 0f
    private var altitudeM = 0f
    /**
     * Initial orientation in degrees from the arguments; it is applied, negated, only in 3D map
     * mode.
     */
    private var heading = 0f
    var arMode = ArMode.AR
    private var textureType = TileTextureType.LUFTBILD
    var isVrOrMap3d: Boolean = false
    /**
     * applyZoomLevel treats an altitude correction at or below this value as standing on the
     * ground and keeps the camera session on.
     */
    private var verticalThreshold = 50f // altitude difference to trigger zoom
    /**
     * The initializer runs while altitudeM is still 0f, so this starts at 0 and is changed only by
     * the 3D map branch of computeMinAltitude.
     */
    private var minAltitude = altitudeM
    /**
     * Upper end of the zoom range; (maxAltitude - minAltitude) converts between a zoom ratio and
     * an altitude correction in metres.
     */
    private var maxAltitude = 6000f
    /**
     * The zoom ratio raised to this power gives the fraction of the range. With 2, a ratio of 0.5
     * gives 25 % of the range.
     */
    private var zoomExponent = 2
    /**
     * Assigned in onCreate before the scene is built, because the scene callbacks use them.
     */
    lateinit var tileManager: TileManager
    lateinit var elevationProvider: FallbackElevationProvider
    lateinit var scene: ArSceneRenderer

    // Set when the camera heading should be applied as soon as the ar session is tracking
    private var updateCameraHeadingOnTrackingIfArMode = false
    /**
     * Index-aligned lists in model coordinates, both null until loadPois finishes. applyZoomLevel
     * skips the POI refilter until both are set.
     */
    private var pois: List<ArPoi>? = null
    private var poiDistances: List<Double>? = null
    private lateinit var trackingStateLabel: TextView
    private lateinit var memoryLabel: TextView
    private lateinit var nativeMemoryLabel: TextView
    private lateinit var renderTimeLabel: TextView
    private var positionAnimator: ValueAnimator? = null
    /**
     * Latest requested target, read and written under the fragment's monitor. While it is
     * non-null, a follow loop is running and will pick it up.
     */
    var positionTarget: PositionAnimationTarget? = null
    /**
     * High-res tile job for the latest position; it is cancelled before each new one so an
     * outdated load stops collecting.
     */
    var arSessionState: Job? = null

    /**
     * Binds the GL surface to the scene built in onCreate, and forwards selection and tour texture
     * changes to the render thread.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scene.attachSurfaceView(findViewById(R.id.ar_surface_view) as GLSurfaceView)

        trackingStateLabel = findViewById(R.id.ar_status_label) as TextView
        trackingStateLabel.visibility = View.GONE

        renderTimeLabel = findViewById(R.id.ar_render_time_label) as TextView
        memoryLabel = findViewById(R.id.ar_memory_label) as TextView
        nativeMemoryLabel = findViewById(R.id.ar_native_memory_label) as TextView

        // A null selection clears the highlight; otherwise a label mesh is built for the selected
        // POI.
        arViewModel.selectedPoi.observe(viewLifecycleOwner) { poi ->
            if (poi == null) {
                scene.queueOnRenderThread { scene.clearSelectedPoi() }
            } else {
                scene.queueOnRenderThread {
                    // convert from LV95 to the model's reference system used by the scene meshes
                    val modelPoi = poi.copy(
                        coordinate = Lv95Coordinate(poi.coordinate.east - 2672500f, poi.coordinate.north - 1187500f, poi.coordinate.elevation)
                    )
                    // The mesh is created inside the queued block, so that work runs on the render
                    // thread.
                    scene.setSelectedObject(PoiLabelRenderer.getInstance(requireContext()).createMesh(modelPoi))
                }
            }
        }

        // Observe tour data provided through the view model
        if (arguments?.getLong(ARG_TOUR_ID, -1L) ?: -1L >= 0L) {
            arViewModel.tourData.observe(viewLifecycleOwner) { tourData ->
                val tourDetail = tourData?.detail
                val tourColor = tourData?.color
                // Both detail and colour are needed to build the texture; otherwise the update is
                // ignored.
                if (tourDetail == null || tourColor == null) return@observe
                // Context is null once the fragment is detached, so no texture is built then.
                val context = context ?: return@observe
                val texture = TourTextureFactory.createTexture(context, tourDetail, tourColor) ?: return@observe
                scene.queueOnRenderThread { scene.setTourTexture(texture) }
            }
        }
    }

    /**
     * Move the users position smoothly from the last position to the given target.
     * The animation is started on the UI thread.
     *
     * @param target position to move to
     */
    fun animatePositionTo(target: PositionAnimationTarget) {
        runOnMainThread {
            positionAnimator?.cancel()
            // True when a loop is already running; then only the target is replaced. Example:
            // calls A, B, C arrive while A is processed, so the loop next reads C, because B was
            // overwritten, then exits.
            val startAlreadySet = synchronized(this@ArFragmentOpenGl) {
                val pending = positionTarget != null
                positionTarget = target
                pending
            }
            if (!startAlreadySet) {
                lifecycleScope.launch(Dispatchers.Default) {
                    // Follow the latest target until no newer one was set meanwhile
                    var currentTarget = positionTarget
                    while (currentTarget != null) {
                        val previousEast = eastLv95
                        val previousNorth = northLv95
                        val nextEast = currentTarget.targetEastLv95
                        val nextNorth = currentTarget.targetNorthLv95
                        eastLv95 = nextEast
                        northLv95 = nextNorth
                        // Cancels the previous tile load before starting one for the new position.
                        // The old position is passed along to updateHighResTiles.
                        arSessionState?.cancel()
                        // Launched as a child of this loop coroutine.
                        arSessionState = launch {
                            updateHighResTiles(nextEast, nextNorth, previousEast, previousNorth)
                        }
                        // computeMinAltitude launches its own IO coroutine, so the loop does not
                        // wait for it.
                        computeMinAltitude(currentTarget.keepAltitudeCorrection, currentTarget.targetAltitude)
                        // Clears the target only if it is the one just processed; a newer target
                        // set meanwhile is kept and followed in the next pass.
                        currentTarget = synchronized(this@ArFragmentOpenGl) {
                            if (positionTarget === currentTarget) {
                                positionTarget = null
                            }
                            positionTarget
                        }
                    }
                }
            }
        }
    }

    /**
     * Compute the min altitude, max altitude and vertical slide threshold based on the current eastLv95, northLv95 and
     * the given altitude.
     *
     * @param keepAltitudeCorrection keep the current altitude correction also in VR and 3D map mode
     * @param altitudeOffset altitude used for the limits in 3D map mode
     */
    fun computeMinAltitude(
        keepAltitudeCorrection: Boolean = false,
        altitudeOffset: Float = 0f
    ) {
        // Runs on IO and reads the position at launch. It returns without any change when no tile
        // covers the position or no height is found.
        lifecycleScope.launch(Dispatchers.IO) {
            // Offset to east/northLv95 to keep values as small as possible
            val east = -2672500f + eastLv95
            val north = northLv95 + -1187500f

            // The tile lookup uses absolute LV95, while the height interpolation below uses the
            // shifted values.
            val tile = tileManager.getTileAt(eastLv95, northLv95) ?: return@launch
            // Ground height under the current position plus 21 m in VR and 3D map mode, or plus 11
            // m otherwise. Float.MIN_VALUE means no triangle of the tile holds the point: no update.
            val offset = (ObjUtil.interpolateHeight(tile.obj, east, north).takeIf { it != Float.MIN_VALUE } ?: return@launch) + (if (isVrOrMap3d) 21 else 11)
            // Captured before scene.altitudeM is reassigned, so the final block compares the old
            // camera altitude with the new ground offset.
            val sceneAltitude = scene.altitudeM + scene.altitudeCorrection

            // 3D map mode: the range is ±6000 m around altitudeOffset, clamped to [80, 20000].
            // Example: altitudeOffset 1500 gives min 80 and max 7500.
            if (arMode == ArMode.MAP_3D) {
                minAltitude = max(80f, altitudeOffset - 6000f)
                maxAltitude = min(20000f, altitudeOffset + 6000f)
                val minCorrection = 0f

                // Round the max altitude above sea level down to full kilometers
                maxAltitude = ((maxAltitude + offset).toInt() / 1000 * 1000f) - offset

                // An exponent of 1 makes the ratio-to-altitude mapping linear once the lower bound
                // is raised above 80.
                if (minAltitude > 80f) {
                    zoomExponent = 1
                }

                val targetSceneAltitude = altitudeOffset + offset

                val finalMinAltitude = minAltitude + offset
                scene.altitudeM = finalMinAltitude
                // Height of the target above the lower bound, never below 0. Example:
                // targetSceneAltitude 2020 and finalMinAltitude 600 give 1420.
                val altitudeCorrection = max(minCorrection, targetSceneAltitude - finalMinAltitude)
                val finalAltitudeCorrection =
                    (altitudeCorrection / (maxAltitude - minAltitude)).pow(1f / zoomExponent)
                scene.setAltitudeCorrections(altitudeCorrection, finalAltitudeCorrection)

                if (scene.isSessionActive()) {
                    applyZoomLevel(finalAltitudeCorrection, updateUi = false)
                }

            } else {
                // Other modes: the range runs from the ground offset up to 6000 m above sea level.
                // Example: ground 1000 + 11 = 1011, so max = 4989 with min 0.
                maxAltitude = 6000f - offset
                scene.altitudeM = offset
            }

            // Keeps the previous camera height above the new ground in AR mode, or when requested.
            // Example: sceneAltitude 2011 and offset 1011 give ratio 1000/4989 ≈ 0.2004, applied
            // as ≈ 0.448, which squares back to ≈ 1000 m.
            if (sceneAltitude > offset && (!isVrOrMap3d || keepAltitudeCorrection)) {
                val ratio = min((sceneAltitude - offset) / (maxAltitude - minAltitude), 1f)
                verticalThreshold = 50f
                if (scene.isSessionActive()) {
                    applyZoomLevel(ratio.pow(1f / zoomExponent), updateUi = false)
                }
            }
        }
    }

    private fun findViewById(id: Int): View = findView(id)

    /**
     * Both helpers delegate to runOnMain.
     */
    private fun runOnUiThread(block: () -> Unit) = runOnMain(block)

    private fun runOnMainThread(block: () -> Unit) = runOnMain(block)

    /**
     * Recomputes the altitude limits for the current position and applies the zoom level again.
     */
    fun refreshScene(keepAltitudeCorrection: Boolean) {
        // computeMinAltitude runs in the background, and the zoom below does not wait for it, so
        // it uses whatever limits are set at that moment; altitudeOffset matters only in 3D map
        // mode.
        computeMinAltitude(keepAltitudeCorrection, scene.altitudeM)
        runOnMain { applyZoomLevel(zoomRatio(), updateUi = true) }
    }

    /**
     * Load the initial set of tiles for the give position.
     */
    private fun loadInitialTiles(east: Float, north: Float) {
        // Runs on IO: it resets progress, queues renderer setup, starts the POI load and streams
        // the low-res tiles.
        lifecycleScope.launch(Dispatchers.IO) {

            arViewModel.setLoadingProgress(0f)

            // initRenderers needs a context, so it is skipped when the fragment is detached.
            scene.queueOnRenderThread { scene.initRenderers(context ?: return@queueOnRenderThread) }
            // loadPois launches its own coroutine and returns immediately.
            loadPois()

            runOnUiThread {
                // pois is non-null here only if an earlier load already stored it.
                if (pois != null) {
                    applyZoomLevel(zoomRatio(), updateUi = false)
                }
            }

            val initialLowResTileFlow = tileManager.loadInitialTiles(east, north, textureType)

            // Each low-res tile reports its own progress. onCompletion also runs when the flow
            // fails or is cancelled, and then loads high-res tiles with no previous position.
            initialLowResTileFlow
                .onCompletion { updateHighResTiles(east, north) }
                .collect { tile ->
                    arViewModel.setLoadingProgress(tile.loadingProgress)
                    scene.queueOnRenderThread { scene.updateTiles(tile.tilePartitionObjectData) }
                }
        }
    }

    /**
     * Load the pois that should be presented in the view, filter the possible ones and set them in the scene.
     * This runs in a background thread.
     */
    fun loadPois() {
        // Runs on IO. Any exception, including one from the service, is logged, and the existing
        // pois stay as they were.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val context = context ?: return@launch
                val poi = ArPoiServiceController.getInstance(context).getArPoisOfType(POI_TYPES)
                val poiFilterList = poi.map {
                    // A missing elevation becomes 0.0, and distance is passed as 0.0 here, while
                    // applyZoomLevel passes the computed distances.
                    val coord = ArCoordinate(it.coordinate.east, it.coordinate.north, it.coordinate.elevation ?: 0.0)
                    ArPoiFilterModel(
                        it.globalScore,
                        it.localScore,
                        coord,
                        it.type.toString().uppercase(Locale.getDefault()),
                        0.0,
                        it.label
                    )
                }

                val filterPosition = ArCoordinate(eastLv95.toDouble(), northLv95.toDouble(), altitudeM.toDouble())

                // Returns indices into the poi list, converted with toInt below.
                val filteredPoisIds = ArPoiHelper.filterPossiblePois(ArrayList(poiFilterList), filterPosition)
                //recalculate the POIs values so that they correspond to the model's reference system
                val filteredPois = filteredPoisIds.map { poi[it.toInt()] }.map {
                    it.copy(
                        coordinate = Lv95Coordinate(it.coordinate.east - 2672500f, it.coordinate.north - 1187500f, it.coordinate.elevation)
                    )
                }
                val poiObjects = PoiLabelRenderer.getInstance(context).createMeshes(filteredPois)
                scene.queueOnRenderThread { scene.setPoiObjects(poiObjects) }

                // The chunk size is a third of the count. Example: 10 POIs give size 3, so chunks
                // of 3, 3, 3 and 1 run as four async tasks.
                val filteredDistances = filterPoisChunkedSuspend(filteredPois.size / 3, filteredPois)

                // Both lists come from filteredPois in the same order, so indices match in
                // applyZoomLevel.
                poiDistances = filteredDistances
                pois = filteredPois
                // Called from the IO coroutine here, not from the main thread.
                applyZoomLevel(zoomRatio(), updateUi = false)

            } catch (e: Exception) {
                Log.e(TAG, "Pois could not be loaded", e)
            }
        }
    }

    /**
     * Computes a value for each of the given pois, processing them in chunks of the given size.
     */
    private suspend fun filterPoisChunkedSuspend(chunkSize: Int, pois: List<ArPoi>): List<Double> =
        coroutineScope {
            // max(…, 1) avoids chunked(0), which throws. Example: 2 POIs give 2/3 = 0, so chunks
            // of 1.
            pois.chunked(max(chunkSize, 1)).map { chunk ->
                async {
                    chunk.map { poi ->
                        val deltaEast = poi.coordinate.east + 2672500f - eastLv95
                        val deltaNorth = poi.coordinate.north + 1187500f - northLv95
                        sqrt(deltaEast * deltaEast + deltaNorth * deltaNorth)
                    }
                }
            }.awaitAll().flatten()
        }

    /**
     * Inverse of the mapping in applyZoomLevel. Example: correction 1000 over a 4000 m range with
     * exponent 2 gives 0.25^(1/2) = 0.5.
     */
    private fun zoomRatio(): Float {
        return (scene.altitudeCorrection / (maxAltitude - minAltitude)).pow(1f / zoomExponent)
    }

    /**
     * Applies the zoom level given as ratio and switches the ar session on or off depending on the vertical threshold.
     *
     * @param valuePc zoom ratio between 0 and 1
     * @param updateUi whether the altitude state in the view model is updated
     */
    fun applyZoomLevel(valuePc: Float, updateUi: Boolean) {
        // zoom
        val valuePcT = valuePc.pow(zoomExponent)

        val altitudeCorrection =
            ((maxAltitude - minAltitude) * valuePcT).roundToInt().toFloat()

        val absoluteAltitude = scene.altitudeM + altitudeCorrection
        if (updateUi) {
            arViewModel.setAltitudeData(AltitudeData(absoluteAltitude.roundToInt(), valuePcT))
        }

        // Toggle ar session
        val isSessionActive = altitudeCorrection <= verticalThreshold
        arViewModel.setArCameraActive(isSessionActive && !isVrOrMap3d)
        scene.setVerticalSlideListener(altitudeCorrection, isSessionActive)
        // VR and 3D map mode keep the session running at any altitude.
        val isSessionRunning = isVrOrMap3d || altitudeCorrection <= verticalThreshold
        scene.setSessionActive(isSessionRunning)

        // recompute pois
        pois?.let { pois ->
            poiDistances?.let { poiDistances ->
                // recalculate each POI values
                val poisFilter = pois.mapIndexed { index, poi ->
                    val coord = ArCoordinate(
                        poi.coordinate.east + 2672500f,
                        poi.coordinate.north + 1187500f,
                        poi.coordinate.elevation ?: 0.0
                    )
                    ArPoiFilterModel(
                        poi.globalScore,
                        poi.localScore,
                        coord,
                        poi.type.toString().uppercase(Locale.getDefault()),
                        poiDistances[index],
                        poi.label
                    )
                }

                // Uses the zoomed absolute altitude rather than altitudeM, so visibility follows
                // the zoom.
                val filterPosition = ArCoordinate(eastLv95.toDouble(), northLv95.toDouble(), absoluteAltitude.toDouble())
                // The last argument is true in every mode except the 3D map.
                val filteredPoisIds = ArPoiHelper.filterVisiblePois(ArrayList(poisFilter), filterPosition, arMode != ArMode.MAP_3D)

                // Indices map back into pois, which stay in model coordinates for the scene.
                val filteredPois = filteredPoisIds.map { pois[it.toInt()] }
                scene.setVisiblePois(filteredPois)
            }
        }
    }

    /**
     * Toggles the selection: a null POI is ignored, and tapping the selected POI again clears it.
     */
    fun selectPoi(poi: ArPoi?) {
        poi?.let {
            // convert back from the model's reference system to LV95
            val coord = Lv95Coordinate(it.coordinate.east + 2672500f, it.coordinate.north + 1187500f, it.coordinate.elevation)
            val arPoi = it.copy(coordinate = coord)

            // Compared by equals after converting to LV95, the same form stored in the view model.
            val isClick = arPoi != arViewModel.selectedPoi.value
            if (isClick) {
                arViewModel.setSelectedPoi(arPoi)
            } else {
                arViewModel.clearSelectedPoi()
            }
        }
    }

    /**
     * Load the high resolution tiles around the given position and hand them to the scene.
     *
     * @param prevEastLv95 easting of the previous position, if any
     * @param prevNorthLv95 northing of the previous position, if any
     * @param loadingRatioStart loading progress shown when the loading starts
     */
    suspend fun updateHighResTiles(
        eastLv95: Float,
        northLv95: Float,
        prevEastLv95: Float? = null,
        prevNorthLv95: Float? = null,
        loadingRatioStart: Float = 0.5f
    ) {
        // The index is used only for the log line.
        val index = tileManager.getIndex(eastLv95, northLv95)

        val startTime = System.currentTimeMillis()
        val tileFlow = tileManager.loadHighResTiles(
            eastLv95,
            northLv95,
            textureType,
            prevEastLv95,
            prevNorthLv95
        ) ?: return

        // Progress restarts at loadingRatioStart, 0.5 by default, after the low-res stage.
        arViewModel.setLoadingProgress(loadingRatioStart)

        tileFlow
            .onCompletion { Log.d(TAG, "High res tiles loaded in ${System.currentTimeMillis() - startTime} ms") }
            .collect { tile ->
                if (tile == null) return@collect
                // Suspends until the scene reports it is initialized, so tiles are not queued
                // ahead of renderer setup.
                scene.awaitInitialized()
                Log.d(TAG, "High res partition ${tile.tilePartitionObjectData.index} of area $index")
                scene.queueOnRenderThread { scene.updateTiles(tile.tilePartitionObjectData) }
            }
    }

    /**
     * Heading in degrees is wrapped into [0, 360) and converted to radians. Example: -90 becomes
     * 270, which is ≈ 4.712 rad; a null heading leaves the scene unchanged.
     */
    private fun updateCameraHeading() {
        val currentHeading = sensorData.heading.value ?: return
        var headingDeg = currentHeading
        if (headingDeg < 0f) {
            headingDeg += 360
        }
        scene.heading = (headingDeg * PI / 180).toFloat()
    }

    /**
     * Reads the arguments, builds the tile manager, elevation provider and scene, and starts
     * observing heading and tour progress.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()

        // start location
        eastLv95 = arguments?.getFloat(ARG_KEY_LV95_COORD_EAST, DEFAULT_E_LV95) ?: DEFAULT_E_LV95
        northLv95 = arguments?.getFloat(ARG_KEY_LV95_COORD_NORTH, DEFAULT_N_LV95) ?: DEFAULT_N_LV95
        altitudeM = arguments?.getFloat(ARG_KEY_POSITION_ALTITUDE, 1120f) ?: 1120f
        heading = arguments?.getFloat(ARG_KEY_INIT_ORIENTATION_DEG, 0f) ?: 0f
        arMode = (arguments?.getSerializable(ARG_AR_MODE) ?: ArMode.AR) as ArMode
        textureType = (arguments?.getSerializable(ARG_TEXTURE_TYPE) ?: TileTextureType.LUFTBILD) as TileTextureType
        isVrOrMap3d = arMode == ArMode.VR || arMode == ArMode.MAP_3D
        // Tour mode here depends only on the key's presence, whatever its value.
        val isTourMode = arguments?.containsKey(ARG_TOUR_ID) ?: false

        // Initial background transparency and camera state depending on the mode
        arViewModel.setBackgroundAlpha(if (arMode == ArMode.AR) 1f else 0f)
        arViewModel.setArCameraActive(arMode == ArMode.AR)

        // Created before the scene, because its callbacks use both.
        tileManager = TileManager(context)
        elevationProvider = ElevationProviderHolder.getElevationProvider(context)

        // The scene receives the negated origin, and every LV95/model conversion in this class
        // adds or subtracts the same pair.
        scene = ArSceneRenderer(
            eastLv95,
            northLv95,
            altitudeM,
            -2672500f,
            -1187500f,
            isVrOrMap3d,
            onRendererReady = {
                runOnUiThread {
                    // 3D map mode uses the start altitude as the target altitude for the range.
                    if (arMode == ArMode.MAP_3D) {
                        computeMinAltitude(false, altitudeM)
                    } else {
                        computeMinAltitude()
                    }
                    // Started after computeMinAltitude is launched; both then run independently.
                    loadInitialTiles(eastLv95, northLv95)
                }
            },
            onResetOrientation = {
                if (arMode == ArMode.AR) {
                    runOnUiThread { updateCameraHeading() }
                }
            },
            onCameraScreenUp = { camScreenUp: ArVector2d ->
                arViewModel.setBackgroundAlpha(if (arViewModel.isArCameraActive()) max(0f, camScreenUp.y) else 0f)
            },
            trackingStateListener = { state: ArTrackingState ->
                if (updateCameraHeadingOnTrackingIfArMode && state == ArTrackingState.TRACKING) {
                    // Cleared first, so the heading is applied once, on the first TRACKING state.
                    updateCameraHeadingOnTrackingIfArMode = false
                    runOnUiThread { updateCameraHeading() }
                }
            },
            onPoiClick = { poi, moveToPoi ->
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    // Selection goes through the view model on the main thread. A null POI does
                    // nothing there and then ends the coroutine below.
                    withContext(Dispatchers.Main) { selectPoi(poi) }
                    // Outside of a tour the position may follow the selected poi
                    if (moveToPoi && !isTourMode) {
                        val coordinate = poi?.coordinate ?: return@launch
                        animatePositionTo(
                            PositionAnimationTarget(
                                (coordinate.east + 2672500f).toFloat(),
                                (coordinate.north + 1187500f).toFloat(),
                                ((coordinate.elevation ?: 0.0) + 21).toFloat()
                            )
                        )
                    }
                }
            },
            onDoubleClick = if (isVrOrMap3d && !isTourMode) {
                { rayStart: ArVector3d, rayDir: ArVector3d ->
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                        // The ray is intersected with terrain in model coordinates; no hit means
                        // no move.
                        val hit = HorizonCalculator.findTerrainHit(elevationProvider, rayStart, rayDir, ArVector2d(-2672500f, -1187500f)) ?: return@launch
                        animatePositionTo(
                            PositionAnimationTarget(
                                hit.x + 2672500f,
                                hit.z + 1187500f,
                                hit.y + 21
                            )
                        )
                    }
                }
            } else {
                null
            },
            onMeshHorizontalAngle = { angle: Float -> arViewModel.setMeshAngleHorizontal(angle) },
            onFatalArCoreSessionFail = { arCoreSessionException: Exception, duringCreation: Boolean ->
                Log.e(TAG, "Fatal exception in ARCore Session (duringCreation: $duringCreation): $arCoreSessionException")
                activity?.finish()
            }
        ).apply {
            verticalSlideListener = SliderCallback(context, this@ArFragmentOpenGl)
        }

        // The initial preset array is chosen by the texture type.
        scene.setPois(if (textureType == TileTextureType.LANDESKARTE) {
            LANDESKARTE_POS_INIT
        } else {
            LUFTBILD_POS_INIT
        })

        // Keep the heading live data active
        sensorData.heading.observe(this) { }

        // In 3D map mode the initial heading is set directly, otherwise once the ar session is tracking
        if (arMode == ArMode.MAP_3D) {
            // 3D map mode applies the initial heading negated and unwrapped. Example: 90° gives ≈
            // -1.571 rad.
            scene.heading = (-heading * PI / 180).toFloat()
        } else {
            updateCameraHeadingOnTrackingIfArMode = true
        }

        // Tour progress moves the camera to the matching point on the tour; null progress or
        // missing tour data is ignored.
        progressViewModel.progress.observe(this) { progress ->
            if (progress == null) return@observe

            val tourDetail = arViewModel.tourData.value?.detail ?: return@observe
            val coordinate = tourDetail.coordinateAtProgress(progress) ?: return@observe
            // A missing elevation is looked up in EPSG:2056, which is LV95; a null result counts
            // as 0.
            val groundLevel = coordinate.elevation ?: elevationProvider.getElevationAt(
                Coord(CoordinateSystemIdentifiers.EPSG2056(), coordinate.east, coordinate.north, 0.0)
            )
            // Places the camera 21 m above the ground. keepAltitudeCorrection false stops
            // computeMinAltitude from keeping the old camera height in VR or 3D map mode.
            val target = PositionAnimationTarget(
                coordinate.east.toFloat(),
                coordinate.north.toFloat(),
                (groundLevel?.toFloat() ?: 0f) + 21,
                keepAltitudeCorrection = false
            )
            animatePositionTo(target)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Closes the scene's session together with the view.
        scene.closeSession()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val context = context ?: return
        // A pause followed by a resume restarts the scene with the new configuration.
        scene.onPause()
        scene.onResume(context)
    }

    override fun onPause() {
        super.onPause()

        // Pauses the scene together with the fragment.
        scene.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Resumes the scene with a context that is guaranteed while resumed.
        scene.onResume(requireContext())
    }

    /**
     * Target position in absolute LV95. targetAltitude becomes computeMinAltitude's
     * altitudeOffset.
     */
    data class PositionAnimationTarget(
        val targetEastLv95: Float,
        val targetNorthLv95: Float,
        val targetAltitude: Float,
        val keepAltitudeCorrection: Boolean = true
    )

    companion object {
        val TAG = ArFragmentOpenGl::class.java.canonicalName

        private const val ARG_KEY_LV95_COORD_EAST = "ARG_KEY_LV95_COORD_EAST"
        private const val ARG_KEY_LV95_COORD_NORTH = "ARG_KEY_LV95_COORD_NORTH"
        private const val ARG_KEY_POSITION_ALTITUDE = "ARG_KEY_POSITION_ALTITUDE"
        private const val ARG_KEY_INIT_ORIENTATION_DEG = "ARG_KEY_INIT_ORIENTATION_DEG"
        private const val ARG_AR_MODE = "ARG_AR_MODE"
        private const val ARG_TEXTURE_TYPE = "ARG_TEXTURE_TYPE"
        private const val ARG_TOUR_ID = "ARG_TOUR_ID"

        /**
         * Start position used when no coordinates were passed.
         */
        private const val DEFAULT_E_LV95 = 2709492f
        private const val DEFAULT_N_LV95 = 1239222f

        /**
         * POI categories requested by loadPois.
         */
        private val POI_TYPES = listOf(PoiType.PEAK, PoiType.GLACIER, PoiType.CITY, PoiType.LAKE)
        private val POI_TYPE_WEIGHTS = listOf(400, 10, 10, 10)
        private val POI_TYPE_FALLBACK_WEIGHTS = listOf(250, 20, 5, 20)
        private val LUFTBILD_POS_INIT = floatArrayOf(-0.38f, -0.76f, -0.19f)
        private val LANDESKARTE_POS_INIT = floatArrayOf(0.33f, -0.67f, -0.33f)

        /**
         * Creates a new instance of the ArFragmentOpenGl
         *
         * @param eastLv95    easting in LV95
         * @param northLv95   northing in LV95
         * @param altitudeM altitude over sea level in meters
         * @param initialOrientationDeg initial orientation in degree
         * @param arMode    mode to start in
         * @param textureType landscape texture to load
         * @param tourId when a tour is opened, its id can be provided here
         */
        fun newInstance(
            eastLv95: Float,
            northLv95: Float,
            altitudeM: Float,
            initialOrientationDeg: Float,
            arMode: ArMode,
            textureType: TileTextureType,
            tourId: Long?
        ): ArFragmentOpenGl = ArFragmentOpenGl().apply {
            // All values go into the arguments, so onCreate restores them when the fragment is
            // recreated.
            val bundle = Bundle().apply {
                putFloat(ARG_KEY_LV95_COORD_EAST, eastLv95)
                putFloat(ARG_KEY_LV95_COORD_NORTH, northLv95)
                putFloat(ARG_KEY_POSITION_ALTITUDE, altitudeM)
                putFloat(ARG_KEY_INIT_ORIENTATION_DEG, initialOrientationDeg)
                putSerializable(ARG_AR_MODE, arMode)
                putSerializable(ARG_TEXTURE_TYPE, textureType)

                // A null tourId omits the key, which turns off both tour checks.
                tourId?.let { putLong(ARG_TOUR_ID, it) }
            }
            arguments = bundle
        }
    }
}
