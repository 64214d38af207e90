/*
 * Drives a bottom sheet where the user picks an offline map area and its layers, then downloads it
 * or deletes it. Arguments carrying an area id switch the sheet to an existing area, loaded
 * through the fragment-scoped DownloadViewModel. Without them, tapping a tile on the map overlay
 * picks the area. The chosen layers live in that view model and are copied into a flexbox list on
 * every refresh, while warning and download states switch the bottom buttons. Download state
 * arrives both from the view model's LiveData and from the download service's binder flow (bound
 * in onResume, disconnected in onPause), and both feed updateDownloadState.
 */
package ch.admin.swisstopo.offline

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import wellenia.AviationTimestampViewModel
import adapter.BaseItemListAdapter
import app.offline.BackgroundLayerItem
import app.offline.MapLayerItem
import app.offline.OfflineOverlayManager
import app.render.FrameCallback
import app.render.FrameRequest
import app.storage.AppPreferences
import app.ui.FlagViewModel
import app.util.collectWhenStarted
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.app.shared.download.LayerList
import ch.admin.swisstopo.app.shared.download.OfflineDownloadInfo
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile
import ch.admin.swisstopo.app.shared.map.OfflineOverlayCallbacks
import ch.admin.swisstopo.app.shared.map.OfflineOverlayHandler
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class OfflineAreaBottomSheetFragment : BaseOfflineDownloadSheet(R.layout.fragment_offline_area_bottom_sheet, true) {

    private lateinit var storage: AppPreferences
    private lateinit var basicRecyclerViewAdapter: BaseItemListAdapter
    private val mapViewModel: FlagViewModel by activityViewModels()
    private val offlineViewModel: DownloadViewModel by viewModels()
    private val downloadViewModel: AviationTimestampViewModel by activityViewModels()
    /**
     * The sheet opens half expanded, and isFullExpandAllowed returning false keeps it from being
     * dragged to full height.
     */
    override fun getDefaultSheetState(): Int = BottomSheetBehavior.STATE_HALF_EXPANDED
    override fun isFullExpandAllowed() = false
    /**
     * Set by the overlay's checkOfflineTile callback when a new area is picked. onServiceStarted
     * reads it, and while it is null no area download is started.
     */
    private var offlineTile: OfflineTile? = null
    /**
     * True when arguments hold an area id, and set again once the service starts. It picks the
     * overlay mode, hides the add-layers button and is passed to the storage size text.
     */
    private var isExistingArea = false
    /**
     * Holds the open failure dialog so repeated Failed states show only one. The dismiss listener
     * sets it back to null.
     */
    private var errorDialog: AlertDialog? = null
    private lateinit var layerRecyclerView: RecyclerView
    /**
     * Stays null until setupMapOverlay's map event runs, so every use goes through a safe call.
     */
    private var offlineOverlayHandler: OfflineOverlayHandler? = null
    private var warningLayout: LinearLayout? = null
    private var warningText: TextView? = null
    private lateinit var downloadButton: Button
    private lateinit var deleteButton: Button
    private lateinit var addLayersButton: ImageButton
    private lateinit var progressBar: ProgressBar
    /**
     * Rebuilt from the view model's current lists on each read, so callers get the selection as it
     * is at that moment.
     */
    val layerList: LayerList
        get() = LayerList(
            offlineViewModel.backgroundLayers as ArrayList<BackgroundMapLayer>,
            offlineViewModel.mapLayers as ArrayList<MapLayer>
        )
    private var downloadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a present ARG_AREA_ID key marks an existing area. newInstanceWithAreaId leaves the
        // key out for a null id, so that case becomes a new area.
        arguments?.let { args ->
            if (args.containsKey("ARG_AREA_ID")) {
                val id = args.getLong("ARG_AREA_ID", 0L)
                isExistingArea = true
                offlineViewModel.loadArea(id)
            }
        }
        // Created once per fragment instance and reattached to each new RecyclerView in
        // setupLayerList.
        basicRecyclerViewAdapter = BaseItemListAdapter(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        storage = AppPreferences.get(requireContext())
        // Set to false while the sheet's view exists and back to true in onDestroyView.
        mapViewModel.flag.value = false
        layerRecyclerView = requireView().requireViewById(R.id.layer_recyclerview)
        warningLayout = requireView().findViewById(R.id.warning_layout)
        warningText = requireView().findViewById(R.id.warning_text)
        // A tilesetId of -1 means no stored tileset, so only the storage text is refreshed.
        // Otherwise the stored layers replace the current selection and are drawn on the overlay.
        offlineViewModel.offlineDownloadInfo.observe(viewLifecycleOwner) { offlineDownloadInfo ->
            if (offlineDownloadInfo.tilesetId != -1L) {
                // On the first emission the overlay handler can still be null, because
                // setupMapOverlay only runs in onResume. For existing areas it applies the stored
                // tiles again there.
                offlineOverlayHandler?.setOfflineTilesFromDownloadInfo(ArrayList(listOf(offlineDownloadInfo)))
                offlineViewModel.setBackgroundLayers(offlineDownloadInfo.layers.backgroundLayers)
                offlineViewModel.setMapLayers(offlineDownloadInfo.layers.layers)
                refreshLayerList()
            }
            updateStorageSizeText(offlineDownloadInfo, isExistingArea)
        }
        offlineViewModel.warningState.observe(viewLifecycleOwner) { warningState ->
            showWarning(warningState)
        }
        setupLayerList()
        addLayersButton = requireView().requireViewById(R.id.add_layers_button)

        // An existing area keeps its stored layers, so the picker is hidden instead of wired up.
        if (isExistingArea) {
            addLayersButton.visibility = View.INVISIBLE
        } else {
            addLayersButton.setOnClickListener {
                // The current selection is passed as enum names, and layerPickerLauncher parses
                // names of the same form back.
                val intent = Intent(activity, OfflineTourAddLayerActivity::class.java)
                intent.putStringArrayListExtra(
                    "SELECTED_BACKGROUND_LAYERS",
                    ArrayList(offlineViewModel.backgroundLayers.map {
                        it.name
                    })
                )
                intent.putStringArrayListExtra("SELECTED_MAP_LAYERS", ArrayList(offlineViewModel.mapLayers.map {
                    it.name
                }))
                layerPickerLauncher.launch(intent)
            }
        }

        // Height is only known after layout. By the time this runs, the sticky buttons inflated
        // below are included, and the extra bottom padding keeps the last layer chips from sitting
        // under them.
        bottomButtonLayout.post {
            val bottomHeight = bottomButtonLayout.height
            layerRecyclerView.setPadding(
                layerRecyclerView.paddingLeft,
                layerRecyclerView.paddingTop,
                layerRecyclerView.paddingRight,
                bottomHeight + layerRecyclerView.paddingBottom
            )
        }

        LayoutInflater.from(context)
            .inflate(R.layout.offline_bottomsheet_sticky_bottom, bottomButtonLayout)
        // These views exist only after the inflate above, so the lookups must follow it.
        downloadButton = requireView().requireViewById(R.id.bottom_button)
        deleteButton = requireView().requireViewById(R.id.bottom_button_delete)
        progressBar = requireView().requireViewById(R.id.bottom_progress)
        // Must come after the buttons and progress bar are assigned, because updateDownloadState
        // touches those lateinit fields as soon as LiveData delivers a value.
        observeDownloadState()
    }

    override fun onDestroyView() {
        // Dismissed before the view goes away so the dialog does not outlive its window.
        errorDialog?.dismiss()
        super.onDestroyView()
        // Removes the overlay added in setupMapOverlay on the map's own event path.
        drawerViewModel.triggerMapEvent {
            OfflineOverlayManager.removeOverlay(this@OfflineAreaBottomSheetFragment, overlayHandler)
        }
        mapViewModel.flag.value = true
    }

    override fun onPause() {
        super.onPause()
        // Pairs with bindDownloadService in onResume, so the service binding is held only while
        // the fragment is resumed.
        disconnectService()
    }

    override fun onResume() {
        super.onResume()
        if (isOfflineSupported()) {
            bindDownloadService()
        }
        setupMapOverlay()

        val info = offlineViewModel.offlineDownloadInfo.value
        // With no download info yet, -1 is saved as the tileset id.
        offlineViewModel.saveState(isExistingArea, info?.tilesetId ?: -1L)
    }

    fun setupLayerList() {
        val flexboxLayoutManager = FlexboxLayoutManager(context)
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        layerRecyclerView.setLayoutManager(flexboxLayoutManager)
        layerRecyclerView.setAdapter(basicRecyclerViewAdapter)

        // The selection is seeded only once per view model, so recreated views keep what the user
        // picked. Preselection copies the drawer's current background and map layers, but only
        // those the offline topic offers; a background not in the list leaves nothing selected.
        if (!offlineViewModel.isInitialized) {
            offlineViewModel.initialize()
            // Unlocked features switch to the OFFLINE_SPEZIAL topic and its larger layer set.
            val layerSettings = if (storage.hasUnlockedFeatures) {
                MapLayerSettingsFactory.mapLayerSettings(MapTopic.OFFLINE_SPEZIAL)
            } else {
                MapLayerSettingsFactory.mapLayerSettings(MapTopic.OFFLINE)
            }
            val currentBackgroundLayer = drawerViewModel.defaultBackgroundLayer()
            val availableBackgroundLayers = layerSettings.backgroundEntries.map { it.layer }
            if (availableBackgroundLayers.contains(currentBackgroundLayer)) {
                offlineViewModel.selectBackgroundLayer(currentBackgroundLayer)
            }
            // All layers of all sections are merged into one set for quick membership checks.
            val offlineLayers = layerSettings.layerSections.map { layerSection -> layerSection.layers.map { it.layer } }.flatten().toSet()
            drawerViewModel.layersStates().map { it.mapLayer }.filter { offlineLayers.contains(it) }
                .forEach { offlineViewModel.selectMapLayer(it) }
        }
        refreshLayerList()
    }

    /**
     * Registered as a property initializer so registration happens during construction, before the
     * fragment is started, as the Activity Result API requires. A missing extra becomes an empty
     * list and clears that selection. A cancelled result leaves it unchanged. valueOf throws
     * IllegalArgumentException on a name that is not an enum constant.
     */
    private val layerPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val selectedBackgroundLayerNames = result.data?.getStringArrayListExtra("SELECTED_BACKGROUND_LAYERS")
                val selectedMapLayerNames = result.data?.getStringArrayListExtra("SELECTED_MAP_LAYERS")
                val backgroundLayers = ArrayList(selectedBackgroundLayerNames?.map { BackgroundMapLayer.valueOf(it) } ?: emptyList())
                offlineViewModel.setBackgroundLayers(backgroundLayers)
                val layers = ArrayList(selectedMapLayerNames?.map { MapLayer.valueOf(it) } ?: emptyList())
                offlineViewModel.setMapLayers(layers)
                refreshLayerList()
            }
        }

    /**
     * Existing areas get tour mode with no callbacks and show their stored tiles. New areas get
     * callbacks that record the tapped tile and ask the view model to select it with the current
     * layer list; didClick is ignored.
     */
    fun setupMapOverlay() {
        if (isExistingArea) {
            drawerViewModel.triggerMapEvent {
                offlineOverlayHandler =
                    OfflineOverlayManager.addOverlay(
                        this@OfflineAreaBottomSheetFragment, overlayHandler, overlayCallbacks = null
                    )
                offlineOverlayHandler?.enableTourMode()
                offlineViewModel.offlineDownloadInfo.value?.let { offlineDownloadInfo ->
                    offlineOverlayHandler?.setOfflineTilesFromDownloadInfo(arrayListOf(offlineDownloadInfo))
                }
            }
        } else {
            drawerViewModel.triggerMapEvent {
                offlineOverlayHandler =
                    OfflineOverlayManager.addOverlay(
                        this@OfflineAreaBottomSheetFragment, overlayHandler,
                        object : OfflineOverlayCallbacks() {
                            override fun checkOfflineTile(tile: OfflineTile) {
                                offlineTile = tile
                                offlineViewModel.selectTile(tile, layerList)
                            }

                            override fun didClick(info: OfflineDownloadInfo) {
                                return
                            }
                        }
                    )
            }
        }
    }

    /**
     * NOT_ENOUGH_SPACE also hides the layer list. NO_LAYER_SELECTED leaves it visible so layers
     * can still be seen. Any other state runs hideWarning, which shows the list again.
     */
    fun showWarning(warningState: DownloadViewModel.WarningState) {
        when (warningState) {
            DownloadViewModel.WarningState.NOT_ENOUGH_SPACE -> {
                showWarningText(getString(R.string.offline_maps_not_enough_space_on_device))
                layerRecyclerView.visibility = View.GONE
            }

            DownloadViewModel.WarningState.NO_LAYER_SELECTED -> {
                showWarningText(getString(R.string.offline_maps_please_select_layer))
            }

            else -> {
                hideWarning()
            }
        }
    }

    /**
     * Any visible warning blocks downloading. The Ready state relies on this by enabling the
     * button only while the warning layout is not visible.
     */
    fun showWarningText(text: String) {
        warningLayout?.visibility = View.VISIBLE
        warningText?.text = text
        downloadButton.isEnabled = false
    }

    fun hideWarning() {
        warningLayout?.visibility = View.GONE
        layerRecyclerView.visibility = View.VISIBLE
        downloadButton.isEnabled = true
    }

    /**
     * Only calls checkNotificationPermission. Both the Ready button and the failure dialog's retry
     * go through here.
     */
    fun dismissSheet() {
        checkNotificationPermission()
    }

    override fun onBinderConnected(binder: OfflineDownloadService.DownloadBinder) {
        // Null states skip the update and cannot count as terminal. A terminal state disconnects
        // the service, and onBinderDisconnected then cancels this collection.
        downloadJob = viewLifecycleOwner.collectWhenStarted(binder.mapDataStateFlow) { state ->
            state?.let { updateDownloadState(it) }
            if (state?.isTerminalState == true) {
                disconnectService()
            }
        }
    }

    override fun onBinderDisconnected() {
        downloadJob?.cancel()
    }

    /**
     * Clears and rebuilds the whole adapter, background layers first and then map layers, and
     * refreshes the storage text when download info exists.
     */
    fun refreshLayerList(){
        basicRecyclerViewAdapter.clear()
        for (bgLayer in offlineViewModel.backgroundLayers){
            basicRecyclerViewAdapter.add(BackgroundLayerItem(bgLayer))
        }
        for (mapLayer in offlineViewModel.mapLayers){
            basicRecyclerViewAdapter.add(MapLayerItem(mapLayer))
        }
        offlineViewModel.offlineDownloadInfo.value?.let { offlineDownloadInfo ->
            updateStorageSizeText(offlineDownloadInfo, isExistingArea)
        }
    }

    fun observeDownloadState() {
        // This is the second source of states besides the binder flow. Both call
        // updateDownloadState, so each branch must be correct no matter which source fired.
        offlineViewModel.downloadState.observe(viewLifecycleOwner) { offlineDownloadState ->
            updateDownloadState(offlineDownloadState)
        }
    }

    fun updateDownloadState(offlineDownloadState: DownloadState) {
        when (offlineDownloadState) {
            is DownloadState.Idle -> {
                // Idle closes the loading dialog and hides the sheet.
                dismissLoadingDialog()
                hideSheet()
                downloadViewModel.updateTimestamps()
            }

            is DownloadState.Downloaded -> {
                progressBar.visibility = View.GONE
                downloadButton.visibility = View.GONE
                deleteButton.visibility = View.VISIBLE
                addLayersButton.visibility = View.INVISIBLE
                offlineOverlayHandler?.let { offlineOverlayHandler ->
                    offlineViewModel.offlineDownloadInfo.value?.let { info ->
                        offlineOverlayHandler.setOfflineTilesFromDownloadInfo(ArrayList(listOf(info)))
                        updateStorageSizeText(info, true)
                    }
                }
                deleteButton.setText(R.string.offline_maps_delete_map)
                deleteButton.setOnClickListener {
                    // Disabled so a second tap cannot send another delete. It is re-enabled only
                    // when there is no tileset id to delete.
                    deleteButton.isEnabled = false
                    // Fall back to the tileset id reported by the finished download
                    val tilesetId = offlineViewModel.offlineDownloadInfo.value?.tilesetId?.takeIf { it != -1L }
                        ?: offlineDownloadState.tilesetId
                    if (tilesetId != null) {
                        offlineViewModel.deleteTileset(tilesetId)
                    } else {
                        deleteButton.isEnabled = true
                    }
                }
                downloadViewModel.updateTimestamps()
            }

            is DownloadState.PROGRESS -> {
                // The fraction is scaled to percent and truncated, so 0.375 shows as 37.
                progressBar.progress = (offlineDownloadState.progress * 100).toInt()
                progressBar.visibility = View.VISIBLE
                downloadButton.visibility = View.VISIBLE
                deleteButton.visibility = View.GONE
                addLayersButton.visibility = View.INVISIBLE
                downloadButton.isEnabled = true
                // While a download runs, the download button becomes a cancel button.
                downloadButton.setText(R.string.cancel_button)
                downloadButton.setOnClickListener {
                    offlineViewModel.cancelDownload()
                }
                offlineViewModel.offlineDownloadInfo.value?.let { offlineDownloadInfo ->
                    updateStorageSizeText(offlineDownloadInfo, false)
                }
            }

            is DownloadState.Stopped -> {
                progressBar.visibility = View.GONE
                downloadButton.visibility = View.GONE
                // Delete is shown but disabled, with the loading dialog over it, until another
                // state follows.
                deleteButton.isEnabled = false
                deleteButton.visibility = View.VISIBLE
                showLoadingDialog()
            }

            is DownloadState.Failed -> {
                // The dialog is not cancelable, so the user must pick one of its buttons. Cancel
                // renders the Ready state directly without asking the view model.
                if (errorDialog == null) {
                    errorDialog = AlertDialog.Builder(requireContext())
                        .setMessage(R.string.error_loading_data_generic_retry).setPositiveButton(R.string.try_again) { d, _ ->
                            dismissSheet()
                            d.dismiss()
                        }.setNegativeButton(R.string.cancel_button) { d, _ ->
                            updateDownloadState(DownloadState.Ready)
                            d.dismiss()
                        }.setOnDismissListener { errorDialog = null }.setCancelable(false).show()
                }
                offlineViewModel.offlineDownloadInfo.value?.let { offlineDownloadInfo ->
                    updateStorageSizeText(offlineDownloadInfo, false)
                }
            }

            is DownloadState.Ready -> {
                progressBar.visibility = View.GONE
                downloadButton.visibility = View.VISIBLE
                deleteButton.visibility = View.GONE
                // Stays disabled while a warning from showWarningText is visible.
                downloadButton.isEnabled = warningLayout?.visibility != View.VISIBLE
                downloadButton.setText(R.string.offline_karten_herunterladen_button)
                downloadButton.setOnClickListener {
                    dismissSheet()
                }
                offlineViewModel.offlineDownloadInfo.value?.let { offlineDownloadInfo ->
                    updateStorageSizeText(offlineDownloadInfo, false)
                }
            }
        }
    }

    override fun onServiceStarted() {
        // Resets the progress bar and blocks a second start while the thumbnail is exported.
        progressBar.progress = 0
        progressBar.visibility = View.VISIBLE
        downloadButton.isEnabled = false
        offlineOverlayHandler?.let { offlineOverlayHandler ->
            offlineViewModel.offlineDownloadInfo.value?.let { info ->
                offlineOverlayHandler.setOfflineTilesFromDownloadInfo(arrayListOf(info))
            }
        }
        offlineOverlayHandler?.enableTourMode()
        // Once started, the area counts as existing, so the next setupMapOverlay uses tour mode
        // without tile selection.
        isExistingArea = true

        drawerViewModel.triggerMapEvent {
            val miniImageSize = resources.getDimensionPixelSize(R.dimen.offline_image_size)
            val miniImageCutout = offlineOverlayHandler?.currentMiniImageCutout()
            // The cutout's right and bottom edges are turned into distances from the far edge. A
            // right of 0.8 becomes 0.2. With no cutout all four values are 0, so the whole frame
            // is requested.
            exportFrame(
                FrameRequest(
                    width = miniImageSize,
                    height = miniImageSize,
                    left = miniImageCutout?.left ?: 0f,
                    top = miniImageCutout?.top ?: 0f,
                    right = 1f - (miniImageCutout?.right ?: 1f),
                    bottom = 1f - (miniImageCutout?.bottom ?: 1f),
                    outputType = FrameRequest.OutputType.BYTE_ARRAY,
                    pixelFormat = FrameRequest.PixelFormat.RGB_565,
                ), object : FrameCallback {
                    override fun onError() {
                        // A failed thumbnail export cancels the download.
                        offlineViewModel.cancelDownload()
                    }

                    override fun onResultByteArray(bytes: ByteArray) {
                        // With no picked tile nothing starts. Otherwise the coroutine waits for
                        // the first non-null binder, so the start still works if the service binds
                        // after the frame returns. It runs in the view's lifecycle scope, so
                        // destroying the view cancels the wait.
                        offlineTile?.let { tile ->
                            viewLifecycleOwner.lifecycleScope.launch {
                                getBinderFlow().filterNotNull().first().startAreaDownload(
                                    tile, layerList, thumbnail = bytes
                                )
                            }
                        }
                    }
                })
        }
    }

    companion object {
        private val CLASS_NAME = OfflineAreaBottomSheetFragment::class.java.canonicalName as String

        fun newInstance(): OfflineAreaBottomSheetFragment {
            return OfflineAreaBottomSheetFragment()
        }

        /**
         * A null id yields empty arguments, which onCreate treats as a new area.
         */
        fun newInstanceWithAreaId(areaId: Long?): OfflineAreaBottomSheetFragment {
            val fragment = OfflineAreaBottomSheetFragment()
            val args = Bundle()
            areaId?.let {
                args.putLong("ARG_AREA_ID", it)
            }
            fragment.setArguments(args)
            return fragment
        }
    }
}
