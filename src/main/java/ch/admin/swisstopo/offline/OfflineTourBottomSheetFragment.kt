/*
 * Shows a bottom sheet for choosing the map layers of one tour and downloading or deleting them
 * for offline use, while the map shows the tour and its offline tile coverage. In onViewCreated,
 * LiveData observers join two inputs into one TourDownloadInfo, whichever arrives last: the tour
 * detail and the list of existing offline downloads. That joined value selects the tour, restores
 * the layers of a matching tileset and shows the tour overlay. Download state comes from both the
 * view model and the bound service's state flow, and both go through updateDownloadState, which
 * rebuilds the sticky bottom bar. The current layer selection lives in the download view model and
 * becomes a LayerList for size estimates and for the download itself.
 */
package ch.admin.swisstopo.offline

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.app.shared.download.LayerList
import ch.admin.swisstopo.app.shared.download.OfflineDownloadInfo
import ch.admin.swisstopo.app.shared.map.OfflineOverlayHandler
import ch.admin.swisstopo.app.shared.map.TourOverlayHandler
import ch.admin.swisstopo.offline.DownloadViewModel.WarningState
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.FlexboxItemDecoration as FlexDividerDecoration
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.ui.FlagViewModel
import app.offline.BackgroundLayerItem
import app.offline.MapLayerItem
import app.offline.OfflineOverlayManager
import app.offline.TourDownloadInfoWrapper as TourDownloadInfo
import adapter.BaseItemListAdapter as BasicRecyclerViewAdapter
import app.render.FrameCallback
import app.render.FrameRequest
import app.storage.AppPreferences
import app.mapui.TourOverlayCallbackImpl
import tours.OverlayRegistry
import tours.TourDetailViewModel
import app.util.collectWhenStarted

class OfflineTourBottomSheetFragment :
    BaseOfflineDownloadSheet(
        R.layout.fragment_offline_tour_bottom_sheet,
        opaqueNavigationBar = true
    ) {

    companion object {
        val CLASS_NAME: String = OfflineTourBottomSheetFragment::class.java.canonicalName as String

        /**
         * The tour id is stored only when non-null, and onCreate loads a tour only when the key is
         * present, so a null id leaves the sheet with no tour and no tour-dependent observer
         * fires.
         */
        fun newInstance(tourId: Long?): OfflineTourBottomSheetFragment =
            OfflineTourBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    tourId?.let { putLong("ARG_TOUR_ID", it) }
                }
            }
    }

    private lateinit var basicRecyclerViewAdapter: BasicRecyclerViewAdapter
    private lateinit var layerRecyclerView: RecyclerView
    private lateinit var routeName: TextView
    private var warningLayout: LinearLayout? = null
    private var warningText: TextView? = null
    private lateinit var downloadButton: Button
    private lateinit var deleteButton: Button
    private lateinit var addLayersButton: ImageButton
    private lateinit var progressBar: ProgressBar
    private var offlineOverlayHandler: OfflineOverlayHandler? = null
    private var tourOverlayHandler: TourOverlayHandler? = null
    /**
     * Collection of the bound service's state flow; it is cancelled when the binder disconnects.
     */
    private var downloadJob: Job? = null
    /**
     * Non-null only while the failure dialog is showing, so repeated Failed states never stack
     * dialogs; the dialog's dismiss listener resets it to null.
     */
    private var errorDialog: AlertDialog? = null

    /**
     * Set true only by the Downloaded state and false by PROGRESS, Ready and Failed; it is passed
     * to updateStorageSizeText on every state change and adapter refresh.
     */
    private var isDeleteMode = false

    private lateinit var storage: AppPreferences

    private val mapViewModel: FlagViewModel by activityViewModels()
    private val offlineViewModel: DownloadViewModel by viewModels()
    private val tourDetailViewModel: TourDetailViewModel by viewModels()
    /**
     * Half-expanded ratio reported to the base sheet; it starts at 0.5 and setSheetHeightRatio
     * overwrites it.
     */
    private var sheetRatio = 0.5f

    override fun getHalfExpandedRatio(): Float = sheetRatio
    override fun getCollapsedState(): Int = 6

    override fun setSheetHeightRatio(ratio: Float) {
        sheetRatio = ratio
    }

    override fun shouldAnimateOnStart(): Boolean = false

    /**
     * Registered in a property initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED.
     */
    private val layerPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onLayerSelectionResult(it)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctx = requireContext()
        storage = AppPreferences.getInstance(ctx)

        // Held false while this sheet's view exists; onDestroyView sets it back to true.
        mapViewModel.flag.value = false

        layerRecyclerView = findViewById(R.id.layer_recyclerview)
        warningLayout = findViewById(R.id.warning_layout)
        warningText = findViewById(R.id.warning_text)
        routeName = findViewById(R.id.offline_maps_header_route_name)

        // Posted so overlay setup runs after view creation finishes; setupMapOverlay applies any
        // download info that is already loaded, and updateLayerList covers the opposite order.
        view.post { setupMapOverlay() }

        offlineViewModel.offlineDownloadInfo.observe(viewLifecycleOwner) {
            updateLayerList(it)
        }

        offlineViewModel.warningState.observe(viewLifecycleOwner, ::onWarningStateChanged)

        setupRecyclerView()

        // Local join point: the tour collector below and the downloadInfos observer each post a
        // value only when the other input is already present, so onDownloadInfoMatched runs once
        // both exist, and again whenever either one updates.
        val tourDownloadInfo = MutableLiveData<TourDownloadInfo>()
        viewLifecycleOwner.collectWhenStarted(tourDetailViewModel.tourDetail) {
            if (it != null) {
                offlineViewModel.offlineDownloadInfos.value
                    ?.let { downloadInfos ->
                        tourDownloadInfo.postValue(TourDownloadInfo(it, downloadInfos))
                    }
            }
        }

        offlineViewModel.offlineDownloadInfos.observe(viewLifecycleOwner) {
            onTourLayersLoaded(it, tourDownloadInfo)
        }

        // Called after the observers above are registered, so the first loaded list reaches
        // onTourLayersLoaded.
        offlineViewModel.load()

        tourDownloadInfo.observe(viewLifecycleOwner, ::onDownloadInfoMatched)

        addLayersButton = findViewById(R.id.add_layers_button)
        addLayersButton.setOnClickListener(::onAddLayersClicked)

        // The runnable runs after the sticky bar below has been inflated into sheetContainer, so
        // the height it reads includes that bar.
        sheetContainer.post {
            adjustRecyclerPadding()
        }

        LayoutInflater.from(context)
            .inflate(R.layout.offline_bottomsheet_sticky_bottom, sheetContainer)

        // These views belong to the sticky bar layout and can only be found after the inflation
        // above.
        downloadButton = findViewById(R.id.bottom_button)
        deleteButton = findViewById(R.id.bottom_button_delete)
        progressBar = findViewById(R.id.bottom_progress)

        // Registered last because updateDownloadState touches the bottom bar views looked up just
        // above.
        observeDownloadState()
    }

    /**
     * Runs inside a map event. It clears the selection, adds the offline overlay in tour mode, and
     * pushes the current download info's tiles to the overlay if they have already arrived.
     */
    private fun setupMapOverlay() {
        mapController.triggerMapEvent {
            clearMapSelection()
            val handler = OfflineOverlayManager.addOverlay(this@OfflineTourBottomSheetFragment, overlayHandler, null)
            offlineOverlayHandler = handler
            handler?.enableTourMode()
            val offlineDownloadInfo = offlineViewModel.offlineDownloadInfo.value
            if (offlineDownloadInfo != null) {
                offlineOverlayHandler?.setOfflineTilesFromDownloadInfo(ArrayList(listOf(offlineDownloadInfo)))
            }
        }
    }

    /**
     * Handles one download info: its tiles go to the overlay if one exists yet, its layers replace
     * the view model's selection, and the list and tour name are redrawn.
     */
    private fun updateLayerList(offlineDownloadInfo: OfflineDownloadInfo) {
        offlineOverlayHandler?.setOfflineTilesFromDownloadInfo(ArrayList(listOf(offlineDownloadInfo)))
        offlineViewModel.setBackgroundLayers(offlineDownloadInfo.layers.backgroundLayers)
        offlineViewModel.setMapLayers(offlineDownloadInfo.layers.layers)
        refreshLayerAdapter()
        routeName.text = offlineDownloadInfo.tourName
        routeName.visibility = View.VISIBLE
    }

    /**
     * Joins from the download-list side and posts only when both the list and the tour detail are
     * non-null.
     */
    private fun onTourLayersLoaded(
        downloadInfos: ArrayList<OfflineDownloadInfo>?,
        tourDownloadInfo: MutableLiveData<TourDownloadInfo>
    ) {
        if (downloadInfos != null) {
            val tourDetail = tourDetailViewModel.tourDetail.value
            if (tourDetail != null) {
                tourDownloadInfo.postValue(TourDownloadInfo(tourDetail, downloadInfos))
            }
        }
    }

    /**
     * Picks the existing download whose tilesetId equals the tour's offlineTilesetId and restores
     * its layers; with no match, the current selection stays. It then requests size info for the
     * tour with the selection and shows the tour overlay.
     */
    private fun onDownloadInfoMatched(tourDownloadInfo: TourDownloadInfo) {
        val tourDetail = tourDownloadInfo.tourDetail
        val offlineDownloadInfo = tourDownloadInfo.offlineDownloadInfo.firstOrNull {
            it.tilesetId == tourDetail.offlineTilesetId
        }
        offlineViewModel.selectTour(tourDetail, tourDetail.offlineTilesetId)
        if (offlineDownloadInfo?.layers != null) {
            offlineViewModel.setMapLayers(offlineDownloadInfo.layers.layers)
            offlineViewModel.setBackgroundLayers(offlineDownloadInfo.layers.backgroundLayers)
            refreshLayerAdapter()
        }
        offlineViewModel.loadDownloadInfo(tourDetail.id, buildLayerList())
        loadTourOverlay(tourDetail.id)
    }

    /**
     * Sends the current selection as enum names under the same extra keys that
     * onLayerSelectionResult reads back.
     */
    private fun onAddLayersClicked(v: View) {
        val intent = Intent(activity, OfflineTourAddLayerActivity::class.java)
        intent.putStringArrayListExtra(
            "SELECTED_BACKGROUND_LAYERS",
            offlineViewModel.backgroundLayers.map { it.name } as ArrayList<String>
        )
        intent.putStringArrayListExtra(
            "SELECTED_MAP_LAYERS",
            offlineViewModel.mapLayers.map { it.name } as ArrayList<String>
        )
        layerPickerLauncher.launch(intent)
    }

    // Keeps the last list entries above the sticky bottom bar.
    private fun adjustRecyclerPadding() {
        // Adds the container height to the padding already present; for example, 16 px of padding
        // plus a 200 px container gives 216 px.
        val bottomPadding = sheetContainer.height + layerRecyclerView.paddingBottom
        layerRecyclerView.setPadding(
            layerRecyclerView.paddingLeft,
            layerRecyclerView.paddingTop,
            layerRecyclerView.paddingRight,
            bottomPadding
        )
    }

    /**
     * Only RESULT_OK changes anything, and a missing extra clears that layer group. Names go back
     * through valueOf, so each one must match an enum constant exactly or valueOf throws
     * IllegalArgumentException. Size info is then reloaded if a tour is loaded.
     */
    private fun onLayerSelectionResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val backgroundLayerNames = data?.getStringArrayListExtra("SELECTED_BACKGROUND_LAYERS")
            val mapLayerNames = data?.getStringArrayListExtra("SELECTED_MAP_LAYERS")
            offlineViewModel.setBackgroundLayers(
                if (backgroundLayerNames != null) {
                    ArrayList(backgroundLayerNames.map { BackgroundMapLayer.valueOf(it) })
                } else {
                    ArrayList()
                }
            )
            offlineViewModel.setMapLayers(
                if (mapLayerNames != null) {
                    ArrayList(mapLayerNames.map { MapLayer.valueOf(it) })
                } else {
                    ArrayList()
                }
            )
            tourDetailViewModel.tourDetail.value?.let {
                offlineViewModel.loadDownloadInfo(it.id, buildLayerList())
            }
            refreshLayerAdapter()
        }
    }

    /**
     * Returns early once a tour overlay handler exists; onDestroyView resets it to null, so the
     * overlay is created at most once per view.
     */
    fun loadTourOverlay(tourId: Long) {
        if (tourOverlayHandler != null) return

        mapController.triggerMapEvent {
            tourOverlayHandler = OverlayRegistry.showTourOverlay(
                ref = this@OfflineTourBottomSheetFragment,
                overlayHandler = overlayHandler,
                tourId = tourId,
                tourDatabase = tourDetailViewModel.repository.database,
                tourOverlayCallback = TourOverlayCallbackImpl.getOrCreate(requireContext(), null),
                logger = false
            )
        }
    }

    /**
     * The 0L default is never used because the key is checked first. The adapter is created here
     * because setupRecyclerView, called from onViewCreated, needs it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            if (args.containsKey("ARG_TOUR_ID")) {
                val tourId = args.getLong("ARG_TOUR_ID", 0L)
                tourDetailViewModel.loadTour(tourId)
            }
        }
        basicRecyclerViewAdapter = BasicRecyclerViewAdapter(requireContext())
    }

    /**
     * The error dialog is dismissed first so it does not outlive the view. Both overlays are
     * released in a map event, and the map flag and selected tour are restored.
     */
    override fun onDestroyView() {
        errorDialog?.dismiss()
        super.onDestroyView()
        mapController.triggerMapEvent {
            OfflineOverlayManager.removeOverlay(this@OfflineTourBottomSheetFragment, overlayHandler)
            OverlayRegistry.releaseTourOverlay(ref = this@OfflineTourBottomSheetFragment, overlayHandler = overlayHandler)
            tourOverlayHandler = null
        }
        mapViewModel.flag.value = true
        tourDetailViewModel.clearSelectedTour()
    }

    /**
     * Binds the download service only when offline use is supported; onPause disconnects it, so
     * binding follows the resumed period.
     */
    override fun onResume() {
        super.onResume()

        if (isOfflineSupported()) {
            bindDownloadService()
        }
    }

    override fun onPause() {
        super.onPause()

        disconnectService()
    }

    /**
     * Shows a zero progress bar and disables the download button, then renders the overlay's mini
     * cutout as a square preview. The renderer gets right and bottom as distances from the far
     * edges: a cutout right of 0.8 becomes 0.2. Nothing renders without both a tour and an offline
     * overlay handler.
     */
    override fun onServiceStarted() {
        progressBar.progress = 0
        progressBar.visibility = View.VISIBLE
        downloadButton.isEnabled = false

        tourDetailViewModel.tourDetail.value?.let { tourDetail ->
            mapController.triggerMapEvent {
                val handler = offlineOverlayHandler
                if (handler != null) {
                    // Renders the current map cutout as preview image and starts the tour download with it.
                    val imageSize = resources.getDimensionPixelSize(R.dimen.offline_image_size)
                    renderImage(
                        FrameRequest(
                            imageSize,
                            imageSize,
                            handler.currentMiniImageCutout().left,
                            handler.currentMiniImageCutout().top,
                            1.0f - handler.currentMiniImageCutout().right,
                            1.0f - handler.currentMiniImageCutout().bottom,
                            FrameRequest.OutputType.BYTE_ARRAY,
                            FrameRequest.PixelFormat.RGB_565
                        ),
                        object : FrameCallback {
                            override fun onError() {
                                // A failed preview render cancels the download instead of starting
                                // it without an image.
                                offlineViewModel.cancelDownload()
                            }

                            override fun onResultByteArray(bytes: ByteArray) {
                                viewLifecycleOwner.lifecycleScope.launch {
                                    // Suspends until the service binder is available; the
                                    // coroutine uses the view lifecycle scope, so it is cancelled
                                    // if the view is destroyed first.
                                    val binder = getBinderFlow().filterNotNull().first()
                                    binder.startTourDownload(tourDetail.id, buildLayerList(), bytes)
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Forwards each non-null service state to the bottom bar and disconnects once a state reports
     * isTerminalState.
     */
    override fun onBinderConnected(binder: OfflineDownloadService.DownloadBinder) {
        downloadJob = viewLifecycleOwner.collectWhenStarted(binder.mapDataStateFlow) {
            if (it != null) {
                updateDownloadState(it)
            }
            if (it != null && it.isTerminalState) {
                disconnectService()
            }
        }
    }

    override fun onBinderDisconnected() {
        downloadJob?.cancel()
    }

    private fun observeDownloadState() {
        offlineViewModel.downloadState.observe(viewLifecycleOwner) {
            updateDownloadState(it)
        }
    }

    /**
     * Rebuilds the bottom bar for each state: Downloaded offers delete, PROGRESS offers cancel,
     * Stopped shows a loading dialog, Idle hides the sheet, Ready offers download, and Failed
     * shows one retry dialog. The storage size text is refreshed afterwards whenever download info
     * exists.
     */
    fun updateDownloadState(downloadState: DownloadState) {
        when (downloadState) {
            is DownloadState.Downloaded -> {
                progressBar.visibility = View.GONE
                downloadButton.visibility = View.GONE
                addLayersButton.visibility = View.INVISIBLE
                deleteButton.visibility = View.VISIBLE
                deleteButton.setText(R.string.offline_maps_delete_map)
                deleteButton.setOnClickListener {
                    deleteButton.isEnabled = false
                    val tourDetail = tourDetailViewModel.tourDetail.value ?: return@setOnClickListener
                    // A tour offlineTilesetId of 0 counts as unset. For example, 0 falls back to
                    // the state's tilesetId, while 57 is used directly.
                    val tilesetId =
                        tourDetail.offlineTilesetId.takeIf { it != 0L } ?: downloadState.tilesetId
                    if (tilesetId != null) {
                        offlineViewModel.deleteTileset(tilesetId)
                    }
                }
                isDeleteMode = true
            }

            is DownloadState.PROGRESS -> {
                // Progress is a fraction converted to percent for the bar: 0.42 becomes 42.
                progressBar.progress = (downloadState.progress * 100).toInt()
                progressBar.visibility = View.VISIBLE
                downloadButton.visibility = View.VISIBLE
                deleteButton.visibility = View.GONE
                addLayersButton.visibility = View.INVISIBLE
                downloadButton.isEnabled = true
                downloadButton.setText(R.string.cancel_button)
                downloadButton.setOnClickListener {
                    offlineViewModel.cancelDownload()
                }
                isDeleteMode = false
            }

            is DownloadState.Stopped -> {
                progressBar.visibility = View.GONE
                downloadButton.visibility = View.GONE
                deleteButton.visibility = View.VISIBLE
                addLayersButton.visibility = View.INVISIBLE
                deleteButton.isEnabled = false
                showLoadingDialog()
            }

            is DownloadState.Idle -> {
                hideSheet()
                dismissLoadingDialog()
            }

            is DownloadState.Ready -> {
                isDeleteMode = false
                progressBar.visibility = View.GONE
                downloadButton.visibility = View.VISIBLE
                deleteButton.visibility = View.GONE
                addLayersButton.visibility = View.VISIBLE
                downloadButton.isEnabled = true
                downloadButton.setText(R.string.offline_karten_herunterladen_button)
                downloadButton.setOnClickListener { startDownload() }
            }

            is DownloadState.Failed -> {
                // Builds a dialog only if none is showing. It is not cancelable, so the user must
                // choose retry or cancel.
                if (errorDialog == null) {
                    errorDialog = AlertDialog.Builder(requireContext())
                        .setMessage(R.string.error_loading_data_generic_retry)
                        .setPositiveButton(R.string.try_again) { dialog, _ -> onRetryClicked(dialog) }
                        .setNegativeButton(R.string.cancel_button) { dialog, _ -> onErrorCancelClicked(dialog) }
                        .setOnDismissListener { onErrorDialogDismissed() }
                        .setCancelable(false)
                        .show()
                }
                isDeleteMode = false
            }
        }

        val offlineDownloadInfo = offlineViewModel.offlineDownloadInfo.value
        if (offlineDownloadInfo != null) {
            updateStorageSizeText(offlineDownloadInfo, isDeleteMode)
        }
    }

    /**
     * Used for every warning state other than NOT_ENOUGH_SPACE and undoes showWarningText.
     */
    private fun showLayerList() {
        warningLayout?.visibility = View.GONE
        downloadButton.isEnabled = true
        layerRecyclerView.visibility = View.VISIBLE
    }

    /**
     * Wraps the live selection lists; the casts require the view model to hold ArrayList
     * instances.
     */
    fun buildLayerList(): LayerList = LayerList(
        offlineViewModel.backgroundLayers as ArrayList<BackgroundMapLayer>,
        offlineViewModel.mapLayers as ArrayList<MapLayer>
    )

    /**
     * Rebuilds the whole list, with background layers first and then map layers, and refreshes the
     * size text using the current delete mode.
     */
    private fun refreshLayerAdapter() {
        basicRecyclerViewAdapter.clear()
        offlineViewModel.backgroundLayers.forEach { basicRecyclerViewAdapter.add(BackgroundLayerItem(it)) }
        offlineViewModel.mapLayers.forEach { basicRecyclerViewAdapter.add(MapLayerItem(it)) }
        val currentInfo = offlineViewModel.offlineDownloadInfo.value
        if (currentInfo != null) {
            updateStorageSizeText(currentInfo, isDeleteMode)
        }
    }

    private fun setupRecyclerView() {
        val decoration = FlexDividerDecoration(context)
        decoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.flex_divider))

        layerRecyclerView.addItemDecoration(decoration)

        val layoutManager = FlexboxLayoutManager(context)
        // 0 is the flexbox library's ROW direction, so layer chips wrap left to right.
        layoutManager.flexDirection = 0

        layerRecyclerView.layoutManager = layoutManager
        layerRecyclerView.adapter = basicRecyclerViewAdapter

        // Runs only for a view model that is not yet initialized: it resets it, sets the region to
        // the camera's visible rectangle, and seeds the selection from the map.
        if (!offlineViewModel.isInitialized) {
            offlineViewModel.reset()
            drawerViewModel.triggerMapEvent { offlineViewModel.setRegion(getMapState().mapInterface.camera.visibleRect) }

            // hasUnlockedFeatures selects which offline topic lists the downloadable layers.
            val layerSettings = MapLayerSettingsFactory
                .mapLayerSettings(if (storage.hasUnlockedFeatures) MapTopic.OFFLINE_SPEZIAL else MapTopic.OFFLINE)
            // The shown background map is preselected if the offline topic offers it.
            val backgroundLayer = mapController.defaultBackgroundLayer()
            // The shown background is preselected only if the chosen offline topic lists it.
            if (layerSettings.backgroundEntries.any { it.layer == backgroundLayer }) {
                offlineViewModel.selectBackgroundLayer(backgroundLayer)
            }
            // Map layers currently on the map are kept, in their map order, only if some section
            // of the offline topic offers them.
            val offlineLayers = layerSettings
                .layerSections
                .flatMap { section -> section.layers.map { it.layer } }
                .toSet()

            val mapLayers = mapController.layersStates()
                .map { it.mapLayer }
                .filter { it in offlineLayers }

            offlineViewModel.setMapLayers(mapLayers)
        }

        refreshLayerAdapter()
    }

    private fun onWarningStateChanged(state: WarningState) {
        handleWarningState(state)
    }

    /**
     * NOT_ENOUGH_SPACE hides the layer list and disables download; any other state shows the list
     * and re-enables download.
     */
    private fun handleWarningState(warningState: WarningState) {
        when (warningState) {
            WarningState.NOT_ENOUGH_SPACE -> {
                showWarningText(getString(R.string.offline_maps_not_enough_space_on_device))
                layerRecyclerView.visibility = View.GONE
            }

            else -> {
                showLayerList()
            }
        }

    }

    private fun showWarningText(waringText: String) {
        warningLayout?.visibility = View.VISIBLE
        warningText?.text = waringText
        downloadButton.isEnabled = false
    }

    /**
     * Delegates entirely to checkNotificationPermission.
     */
    private fun startDownload() {
        checkNotificationPermission()
    }

    /**
     * Dismissing triggers the dismiss listener, which clears errorDialog so a later failure can
     * show a new dialog.
     */
    private fun onRetryClicked(dialog: DialogInterface) {
        startDownload()
        dialog.dismiss()
    }

    /**
     * Resets the bottom bar to the Ready state so the user can start again.
     */
    private fun onErrorCancelClicked(dialog: DialogInterface) {
        updateDownloadState(DownloadState.Ready)
        dialog.dismiss()
    }

    private fun onErrorDialogDismissed() {
        errorDialog = null
    }
}
