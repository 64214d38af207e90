/*
 * Shows the offline-data overview sheet, which lists downloaded tours and map areas, an update or
 * migration prompt, and switches for the two offline search data sets. onCreate combines five
 * view-model streams into one item list through buildItems, and onViewCreated collects that list
 * into the TourAdapter. The same download infos also feed a map overlay whose taps open tour or
 * area sheets. Downloads go through a bound download service: startOfflineDataUpdate and
 * startDownload bind it, wait for the first non-null binder, then collect per-type search states
 * in searchDownloadJobs. onPause unbinds the service, and onResume reattaches and reloads
 * everything. The error dialogs sit in nullable fields that keep a second copy from opening, and
 * the storage-move dialog's binding is kept so applyCopyState can update it.
 */
package ch.admin.swisstopo.offline

import android.app.AlertDialog
import android.os.Bundle
import android.os.Environment
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import wellenia.AviationTimestampViewModel
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.download.OfflineDownloadInfo
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo
import ch.admin.swisstopo.app.shared.map.OfflineOverlayCallbacks
import ch.admin.swisstopo.app.shared.map.OfflineOverlayHandler
import ch.admin.swisstopo.views.layoutmanager.GridAutofitLayoutManager
import app.ui.binding.SdCardStatusBinding
import app.util.dpToPx
import app.util.collectWhenStarted
import app.util2.HtmlUtil
import app.util2.UnitFormatter
import app.recyclerview.headers.HeaderListItem
import adapter.ListItem
import migration.MigrationListener
import migration.MigrationNeededDelegate
import migration.MigrationState
import migration.TilesMigrationViewModel
import app.offline.AreaDownloadItem
import app.offline.DeleteAllItem
import app.offline.LoadingItem
import app.offline.OfflineMapItemListener
import app.offline.OfflineMapListener
import app.offline.OfflineNewItem
import app.offline.OfflineNoTourItem
import app.offline.OfflineOverlayManager
import app.offline.OfflineSearchDataViewState
import app.offline.OfflineSearchType
import app.offline.TourAdapter
import app.offline.OfflineState
import app.offline.TourDownloadItem
import app.storage.AppPreferences
import app.sdcard.CopyState
import app.sdcard.SdCardCopyViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class OfflineOverviewBottomSheetFragment : BaseOfflineDownloadSheet(R.layout.fragment_offline_overview_bottom_sheet), OfflineMapItemListener, OfflineMapListener, MigrationListener {

    companion object {
        /**
         * The !! holds because canonicalName is only null for local, anonymous or array classes,
         * and this is a named top-level class.
         */
        val CLASS_NAME = OfflineOverviewBottomSheetFragment::class.java.canonicalName!!
        fun create(): OfflineOverviewBottomSheetFragment {
            return OfflineOverviewBottomSheetFragment()
        }
    }

    /**
     * The confirm and uncheck dialogs set this just before they flip the Swissnames switch back in
     * code, so the switch callback in buildItems consumes that one change and clears the flag
     * instead of opening another dialog.
     */
    private var ignoreNextSwissnamesChange = false
    /**
     * Same one-shot guard as ignoreNextSwissnamesChange, for the ADDRESSES switch.
     */
    private var ignoreNextAddressesChange = false
    /**
     * Assigned in onCreate, which runs before onViewCreated collects it, so the lateinit is always
     * set by the time it is read.
     */
    private lateinit var adapterItems: Flow<List<ListItem>>
    /**
     * Created on the first non-null download-info list and cleared in onDestroyView; both happen
     * inside triggerMapEvent blocks, so the next view creates a fresh overlay.
     */
    private var offlineOverlayHandler: OfflineOverlayHandler? = null
    private lateinit var headerLayout: LinearLayout
    private lateinit var downloadStorageSizeText: TextView
    private lateinit var usedStorageText: TextView
    private lateinit var offlineOverviewList: RecyclerView
    private var errorDialog: AlertDialog? = null
    private var updateErrorDialog: AlertDialog? = null
    private var sdCardDialog: AlertDialog? = null
    private var sdCardDialogBinding: SdCardStatusBinding? = null
    private lateinit var tourRecyclcerAdapter: TourAdapter
    /**
     * Collector of the service-wide download states started in onBinderConnected;
     * onBinderDisconnected and onDownloadClick cancel it.
     */
    private var searchDownloadJob: Job? = null

    /**
     * The three activityViewModels instances are scoped to the activity, so any other fragment in
     * it that asks for the same type gets the same instance. The two viewModels instances below
     * live only as long as this fragment.
     */
    private val offlineMapsViewModel: DownloadViewModel by activityViewModels()
    private val migrationViewModel: TilesMigrationViewModel by activityViewModels()
    private val storageViewModel: SdCardCopyViewModel by viewModels()
    private val downloadViewModel: OfflineOverviewViewModel by viewModels()
    private val mapDataViewModel: AviationTimestampViewModel by activityViewModels()

    /**
     * At most one collector per search type: startOfflineSearchDownloadCollectJob cancels the
     * stored job for a type before it stores a new one.
     */
    private val searchDownloadJobs = mutableMapOf<OfflineSearchType, Job>()

    private var sheetHeightRatio = 0.5f

    override fun isUsingWhiteBackground() = true

    override val hasCloseButton = true

    override fun getDefaultSheetState() = 6

    override fun getBackgroundColorRes() = R.color.primary_4

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerLayout = findViewById(R.id.header)
        downloadStorageSizeText = findViewById(R.id.offline_maps_header_storage_size_text)
        usedStorageText = findViewById(R.id.offline_overview_maps_header_used_storage_text)
        // Without LinkMovementMethod the ClickableSpan that buildUsedStorageText puts on the
        // underlined "change" part would not receive taps.
        usedStorageText.movementMethod = LinkMovementMethod.getInstance()
        usedStorageText.text = buildUsedStorageText()

        // entries may be null while a storage volume is unavailable
        val storageDir = requireContext().getExternalFilesDirs(null).find {
            it != null && Environment.isExternalStorageRemovable(it)
        }
        // The storage-location line is only made visible when a removable external files dir
        // exists; otherwise it keeps the visibility set in the layout.
        if (storageDir != null) {
            usedStorageText.visibility = View.VISIBLE
        }

        offlineOverviewList = findViewById(R.id.offline_overview_list)

        offlineMapsViewModel.storageSizeText.observe(viewLifecycleOwner) { offlineMapsHeaderStorageText ->
            downloadStorageSizeText.text = offlineMapsHeaderStorageText
        }

        tourRecyclcerAdapter = TourAdapter(requireContext())
        offlineOverviewList.adapter = tourRecyclcerAdapter

        // Despite its name this holds a dimension in pixels, not a count; it is passed as the size
        // argument of GridAutofitLayoutManager.
        val tourSpanCount = resources.getDimensionPixelSize(R.dimen.offline_grid_item_size)
        val tourLayoutManager = GridAutofitLayoutManager(requireContext(), tourSpanCount)
        // Area tiles and the add-new tile take one column each so they flow side by side, while
        // headers, tours, loading rows and search rows take the full span. With spanCount 3, for
        // example, three area tiles share a row and a header fills all 3.
        tourLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = tourRecyclcerAdapter.getItemAt(position)
                return if (item is AreaDownloadItem || item is OfflineNewItem) {
                    1
                } else {
                    tourLayoutManager.spanCount
                }
            }
        }
        offlineOverviewList.layoutManager = tourLayoutManager

        // Runs only while the view lifecycle is started; each emitted list replaces the adapter's
        // items in full.
        viewLifecycleOwner.collectWhenStarted(adapterItems) { adapterItems ->
            tourRecyclcerAdapter.updateItems(adapterItems)
        }

        offlineMapsViewModel.offlineDownloadInfos.observe(viewLifecycleOwner) { tours ->
            tours ?: return@observe
            drawerViewModel.clearMapSelection()
            mapController().triggerMapEvent {
                // The overlay is created only once; later lists reuse it, replace its tiles and
                // switch tour mode on again.
                if (offlineOverlayHandler == null) {
                    offlineOverlayHandler = OfflineOverlayManager.addOverlay(
                        this@OfflineOverviewBottomSheetFragment, overlayHandler, object : OfflineOverlayCallbacks() {

                        override fun checkOfflineTile(tile: OfflineTile) {
                        }

                        override fun didClick(info: OfflineDownloadInfo) {
                            // Tour entries open the tour sheet by tourId, and all other entries
                            // open the area sheet by tilesetId.
                            if (info.isTour) {
                                OfflineTourBottomSheetFragment.newInstance(info.tourId)
                                    .showSheet(parentFragmentManager)
                            } else {
                                OfflineAreaBottomSheetFragment.newInstanceWithAreaId(info.tilesetId)
                                    .showSheet(parentFragmentManager)
                            }
                        }
                    })
                }
                offlineOverlayHandler?.setOfflineTilesFromDownloadInfo(tours)
                offlineOverlayHandler?.enableTourMode()
            }
        }
        storageViewModel.getState().observe(viewLifecycleOwner) { state ->
            applyCopyState(state)
        }
        // Ready hides the loading dialog and reloads downloads, storage figures and timestamps.
        // Failed opens the retry dialog through onCancelClick. Any other state is ignored.
        offlineMapsViewModel.offlineState.observe(viewLifecycleOwner) { state ->
            when (state) {
                OfflineState.Ready -> {
                    hideLoadingDialog()
                    offlineMapsViewModel.loadOfflineDownloads()
                    offlineMapsViewModel.refreshStorageInfo()
                    mapDataViewModel.updateTimestamps()
                }

                OfflineState.Failed -> onCancelClick()
                else -> Unit
            }
        }
    }

    /**
     * The collapsed visible height is the header plus the drag indicator plus its vertical
     * margins. For example, 120 + 24 + 8 + 8 gives 160 px. Margins count as 0 when the layout
     * params are not MarginLayoutParams, and the result is null when the indicator view is not
     * found.
     */
    override fun getBottomInsetPx(): Int? {
        val dragIndicator = findViewById<ImageView>(R.id.bottom_sheet_drag_indicator) ?: return null
        return headerLayout.height + dragIndicator.height +
            ((dragIndicator.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
            ((dragIndicator.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
    }

    override fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        super.onWindowInsetsApplied(windowInsets)
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        // The bottom padding lets the last grid row scroll clear of the system bars or cutout. For
        // example, a 48 px inset plus 15dp converted to 30 px gives 78 px.
        val bottomPadding = insets.bottom + 15.dpToPx().toInt()
        offlineOverviewList.setPadding(
            offlineOverviewList.paddingLeft,
            offlineOverviewList.paddingTop,
            offlineOverviewList.paddingRight,
            bottomPadding
        )
    }

    override fun onDeleteClick() {
        // Only the storage figures are refreshed here.
        offlineMapsViewModel.refreshStorageInfo()
    }

    /**
     * Drives the storage-move dialog from SdCardCopyViewModel states. RUNNING and ERROR act
     * through sdCardDialogBinding?.run, so they do nothing while no dialog is open.
     */
    fun applyCopyState(state: CopyState) {
        when (state) {
            is CopyState.Idle -> {
                sdCardDialogBinding?.run {
                    progressLayout.root.visibility = View.GONE
                    finishedLayout.root.visibility = View.VISIBLE
                }
                // Once the dialog is dismissed, both fields are cleared, so later RUNNING and
                // ERROR states are ignored until showStorageDialog opens a new dialog.
                sdCardDialog?.dismiss()
                sdCardDialog = null
                sdCardDialogBinding = null
                offlineMapsViewModel.loadOfflineDownloads()
            }

            is CopyState.RUNNING -> sdCardDialogBinding?.run {
                progressLayout.percentageText.text = UnitFormatter.formatPercent(state.progress)
                // The remaining-time text is hidden while no positive estimate exists.
                if (state.remainingTime > 0) {
                    progressLayout.remainingTimeText.text =
                        UnitFormatter.formatTimeRemaining(requireContext(), state.remainingTime)
                    progressLayout.remainingTimeText.visibility =
                        View.VISIBLE
                } else {
                    progressLayout.remainingTimeText.visibility = View.GONE
                }
                // The bar takes progress as a fraction scaled to hundredths and truncated, so
                // 0.427 becomes 42.
                progressLayout.progressBar.progress =
                    (state.progress * 100).toInt()
            }

            is CopyState.ERROR -> sdCardDialogBinding?.run {
                progressLayout.root.visibility = View.GONE
                errorLayout.root.visibility = View.VISIBLE
                errorLayout.errorText.text = getString(R.string.label_error) + ": " + state.errorText
            }

            is CopyState.Finished -> {
                // The label is rebuilt because the start button toggled isStoreTilesOnSdCard,
                // which changes the storage name it shows.
                usedStorageText.text = buildUsedStorageText()
                sdCardDialog?.dismiss()
                sdCardDialog = null
                sdCardDialogBinding = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // combine emits only after every source has emitted once. The two stateIn flows start with
        // null, so the list can build before download infos or download state arrive, and null
        // infos become loading rows. distinctUntilChanged skips rebuilds when the up-to-date info
        // or the migration flag repeats a value. WhileSubscribed stops the shared upstreams while
        // the view's collector is stopped. flowOn moves the combining and buildItems onto
        // Dispatchers.IO.
        adapterItems = combine(
            offlineMapsViewModel.offlineDownloadInfos.asFlow()
                .stateIn(lifecycleScope, SharingStarted.WhileSubscribed(), null),
            offlineMapsViewModel.tileUpToDateInfo.asFlow().distinctUntilChanged(),
            migrationViewModel.migrationNeeded.asFlow().distinctUntilChanged(),
            offlineMapsViewModel.downloadState.asFlow()
                .stateIn(lifecycleScope, SharingStarted.WhileSubscribed(), null),
            downloadViewModel.state
        ) { allOfflineDownloadInfos, tileUpToDateInfo, migrationNeeded, offlineDownloadState, states ->
            buildItems(allOfflineDownloadInfos, tileUpToDateInfo, migrationNeeded, offlineDownloadState, states)
        }.flowOn(Dispatchers.IO)
    }

    override fun onDestroyView() {
        // Each error dialog's dismiss listener resets its field to null, so a new view can open it
        // again.
        errorDialog?.dismiss()
        updateErrorDialog?.dismiss()
        super.onDestroyView()
        // The handler field is dropped and the overlay removed inside the map event, matching
        // where they are created.
        mapController().triggerMapEvent {
            offlineOverlayHandler = null
            OfflineOverlayManager.removeOverlay(this@OfflineOverviewBottomSheetFragment, overlayHandler)
        }
    }

    override fun onPause() {
        super.onPause()
        unbindDownloadService()
    }

    override fun onResume() {
        super.onResume()
        // The service is unbound in onPause and only reattached here if it is still running.
        if (isDownloadServiceRunning()) {
            attachToDownloadService()
        }

        // These reloads run on every resume, so data that changed while the sheet was paused is
        // picked up.
        offlineMapsViewModel.loadOfflineDownloads()
        offlineMapsViewModel.refreshStorageInfo()
        offlineMapsViewModel.checkForUpdates()
        migrationViewModel.checkMigrationNeeded()
    }

    override fun onTourSelected(tourId: Long) {
        OfflineTourBottomSheetFragment.newInstance(tourId)
            .showSheet(parentFragmentManager)
    }

    override fun onMapSelected(mapId: Long) {
        OfflineAreaBottomSheetFragment.newInstanceWithAreaId(mapId)
            .showSheet(parentFragmentManager)
    }

    override fun onAddMapClick() {
        OfflineAreaBottomSheetFragment.newInstance()
            .showSheet(parentFragmentManager)
    }

    override fun onDownloadClick() {
        // Cancels every per-type search collector and the service-state collector; the map is
        // cleared so later starts begin with no stale entries.
        searchDownloadJobs.forEach { (_, job) ->
            job.cancel()
        }
        searchDownloadJobs.clear()
        searchDownloadJob?.cancel()
    }

    override fun onBinderConnected(binder: OfflineDownloadService.DownloadBinder) {
        // Each service state forwards its map-data part to the view model. A null part counts as
        // finished, so with the map download terminal and no search state, the service is unbound.
        searchDownloadJob = viewLifecycleOwner.collectWhenStarted(binder.getServiceDownloadStates()) { serviceState ->
            val mapDownloadState = serviceState.mapDataDownloadState
            if (mapDownloadState != null) {
                onOfflineDownloadStateChanged(mapDownloadState)
            }
            // nothing is running anymore, so the service is no longer needed
            if ((serviceState.mapDataDownloadState?.isTerminalState ?: true) && (serviceState.searchDataDownloadState?.isTerminalState ?: true)) {
                unbindDownloadService()
            }
        }
    }

    fun onOfflineDownloadStateChanged(offlineDownloadState: DownloadState) {
        // The state reaches adapterItems through offlineMapsViewModel.downloadState and feeds the
        // combined progress of the update item.
        offlineMapsViewModel.setDownloadState(offlineDownloadState)
    }

    fun onRefreshRequested() {
        // Re-checks both map-data and search-data update availability.
        offlineMapsViewModel.checkForUpdates()
        downloadViewModel.updateOfflineSearchDataState()
    }

    override fun onOpenClick() {
        offlineMapsViewModel.openDownloads()
    }

    override fun onMigrate() {
        showMigrationProgress()
    }

    override fun onUpdateClick() {
        // Clears the stored migration flag before the update starts.
        AppPreferences.getInstance(requireContext()).migrationNeeded = false
        startOfflineDataUpdate()
    }

    /**
     * The dialog cannot be cancelled, so the user has to pick one of its two buttons.
     */
    private fun showMigrationError() {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_migration_error, null)

        val dialog = AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setView(dialogView)
            .show()

        val ignoreView: View = dialogView.requireViewById(R.id.migration_later)
        val delete: View = dialogView.requireViewById(R.id.migration_delete)

        // remove previous migration
        delete.setOnClickListener {
            migrationViewModel.deleteOldDatabase()
            // After the old database is deleted, the current one is reloaded and the storage
            // figures are refreshed, so the list and sizes no longer include it.
            offlineMapsViewModel.reloadDatabase()
            offlineMapsViewModel.refreshStorageInfo()
            dialog.dismiss()
        }
        // ignore previous migration error
        ignoreView.setOnClickListener { dialog.dismiss() }
    }

    private fun showMigrationProgress() {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_migration_progress, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setView(dialogView)
            .show()

        val progressBar: ProgressBar = dialogView.requireViewById(R.id.migration_progress_bar)
        val textPercentage: TextView = dialogView.requireViewById(R.id.migration_progress_percentage)
        val textRemainingTime: TextView = dialogView.requireViewById(R.id.migration_progress_time)

        // Observers from earlier calls are removed first; otherwise each call would add another
        // observer tied to an older dialog.
        migrationViewModel.state.removeObservers(viewLifecycleOwner)
        migrationViewModel.state.observe(viewLifecycleOwner) { state ->
            if (state is MigrationState.FINISHED) {
                dialog.dismiss()
                // Re-checking the migration flag lets the combined list drop the migration item,
                // and reloading the database picks up the migrated tiles.
                migrationViewModel.checkMigrationNeeded()
                offlineMapsViewModel.reloadDatabase()
            } else if (state is MigrationState.FAILED) {
                dialog.dismiss()
                showMigrationError()
            } else if (state is MigrationState.RUNNING) {
                textPercentage.text = UnitFormatter.formatPercent(state.progress)
                if (state.remainingTime > 0) {
                    textRemainingTime.text =
                        UnitFormatter.formatTimeRemaining(requireContext(), state.remainingTime)
                    textRemainingTime.visibility = View.VISIBLE
                } else {
                    textRemainingTime.visibility = View.GONE
                }
                progressBar.progress = (state.progress * 100).toInt()
            }
        }
        dialog.show()
        //Start migration
        if (migrationViewModel.state.value.let { it == null || it is MigrationState.IDLE }) {
            Log.d("start ", "migration")
            // Only a missing or IDLE state starts a new migration; if one is already running, the
            // observer above just follows its progress.
            migrationViewModel.startMigration()
        }
    }

    override fun onCancelClick() {
        // The null check keeps a second retry dialog from opening. Retry runs the full
        // startOfflineDataUpdate.
        if (errorDialog == null) {
            errorDialog = AlertDialog.Builder(requireContext())
                .setMessage(R.string.error_loading_data_generic_retry)
                .setPositiveButton(R.string.try_again) { dialog, _ ->
                    startOfflineDataUpdate()
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel_button) { dialog, _ -> dialog.dismiss() }
                .setOnDismissListener { errorDialog = null }
                .setCancelable(false)
                .show()
        }
    }

    fun showSearchDownloadError(type: OfflineSearchType, isUpdate: Boolean) {
        // Uses its own field, so it can be open together with the dialog from onCancelClick. Retry
        // repeats the update path when isUpdate is true, and otherwise the single-type download.
        if (updateErrorDialog == null) {
            updateErrorDialog = AlertDialog.Builder(requireContext())
                .setMessage(R.string.error_loading_data_generic_retry)
                .setPositiveButton(R.string.try_again) { dialog, _ ->
                    if (isUpdate) {
                        startOfflineDataUpdate()
                    } else {
                        startDownload(type)
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel_button) { dialog, _ -> dialog.dismiss() }
                .setOnDismissListener { updateErrorDialog = null }
                .setCancelable(false)
                .show()
        }
    }

    override fun onRefresh() {
        // Refreshes the overview and unbinds the download service.
        offlineMapsViewModel.refreshOfflineOverview()
        unbindDownloadService()
    }

    fun buildItems(
        allOfflineDownloadInfos: List<OfflineDownloadInfo>?,
        tileUpToDateInfo: TileUpToDateInfo?,
        migrationNeeded: Boolean?,
        offlineDownloadState: DownloadState?,
        offlineSearchDataViewState: OfflineSearchDataViewState
    ): List<ListItem> {
        // buildItems runs on the IO dispatcher and may run while the fragment has no context; in
        // that case it yields an empty list.
        val context = context ?: return emptyList()
        val tours = ArrayList<ListItem>()
        val areas = ArrayList<ListItem>()
        // Download infos are split into tours and areas, keeping their order.
        allOfflineDownloadInfos?.forEach { download ->
            if (download.isTour) {
                tours +=
                    TourDownloadItem(
                        download,
                        this@OfflineOverviewBottomSheetFragment,
                    )
            } else {
                areas +=
                    AreaDownloadItem(
                        download,
                        this@OfflineOverviewBottomSheetFragment,
                    )
            }
        }

        return buildList {
            var updateItemShown = false
            // When a migration is needed, only the migration item is shown and the update item is
            // suppressed; null or false falls through to the update check.
            if (migrationNeeded == true) {
                add(MigrationNeededDelegate(this@OfflineOverviewBottomSheetFragment))
            } else {
                // Show update-available-item only if map data update or offline-search update is available
                val mapDataUpdateAvailable = tileUpToDateInfo == TileUpToDateInfo.OUT_DATED || tileUpToDateInfo == TileUpToDateInfo.UPDATE_AVAILABLE
                val offlineSearchUpdateAvailable = offlineSearchDataViewState.addressesUpdateAvailable || offlineSearchDataViewState.swissnamesUpdateAvailable
                if (mapDataUpdateAvailable || offlineSearchUpdateAvailable) {
                    val combinedDownloadState = combineDownloadStates(
                        offlineDownloadState,
                        offlineSearchUpdateAvailable,
                        offlineSearchDataViewState.swissnamesDownloadState,
                        offlineSearchDataViewState.addressesDownloadState
                    )
                    // When the merged state is null, the update item falls back to
                    // DownloadState.Ready.
                    add(
                        UpdateAvailableItem(
                            combinedDownloadState ?: DownloadState.Ready,
                            this@OfflineOverviewBottomSheetFragment
                        )
                    )
                    updateItemShown = true
                }
            }
            add(HeaderListItem(R.string.tours))
            // A null info list means not loaded yet, so this section shows a loading row. An empty
            // list shows the no-tour item here, but the areas section below still gets the add-new
            // and delete-all rows.
            if (allOfflineDownloadInfos == null) {
                add(LoadingItem(1_000_001L))
            } else if (tours.isEmpty()) {
                add(OfflineNoTourItem())
            } else {
                addAll(tours)
            }
            add(HeaderListItem(R.string.kartenausschnitte))
            if (allOfflineDownloadInfos == null) {
                add(LoadingItem(1_000_002L))
            } else {
                addAll(areas)
                add(OfflineNewItem(this@OfflineOverviewBottomSheetFragment))
                add(DeleteAllItem(context, this@OfflineOverviewBottomSheetFragment))
            }

            add(HeaderListItem(R.string.offline_search_title))
            // the per-type progress is hidden while the update item shows the combined progress
            val swissnamesEnabled = offlineSearchDataViewState.swissnamesDownloaded
            val swissnamesUpdateAvailable = offlineSearchDataViewState.swissnamesUpdateAvailable
            val swissnamesState = offlineSearchDataViewState.swissnamesDownloadState.takeIf { !updateItemShown }
            add(
                OfflineSearchSelectionItem(
                    OfflineSearchType.SWISSNAMES,
                    swissnamesEnabled,
                    swissnamesUpdateAvailable,
                    swissnamesState,
                ) { switch ->
                    when {
                        // The guard flag is checked first, so a switch flip made in code by a
                        // dialog is consumed once. A real check asks to confirm a download, and a
                        // real uncheck asks to confirm a deletion.
                        ignoreNextSwissnamesChange -> ignoreNextSwissnamesChange = false
                        switch.isChecked -> confirmSwissnamesDownload(switch)
                        else -> uncheckSwissnames(switch)
                    }
                }
            )
            val addressesEnabled = offlineSearchDataViewState.addressesDownloaded
            val addressesUpdateAvailable = offlineSearchDataViewState.addressesUpdateAvailable
            val addressesState = offlineSearchDataViewState.addressesDownloadState.takeIf { !updateItemShown }
            add(
                OfflineSearchSelectionItem(
                    OfflineSearchType.ADDRESSES,
                    addressesEnabled,
                    addressesUpdateAvailable,
                    addressesState,
                ) { switch ->
                    when {
                        ignoreNextAddressesChange -> ignoreNextAddressesChange = false
                        switch.isChecked -> confirmAddressesDownload(switch)
                        else -> uncheckAddresses(switch)
                    }
                }
            )
        }
    }

    /**
     * Merges the map-data state with the merge of the two search states; the outcome depends on
     * DownloadState.merge.
     */
    fun combineDownloadStates(
        mapDataDownloadState: DownloadState?,
        hasOfflineSearchUpdateAvailable: Boolean,
        swissnamesDownloadState: DownloadState?,
        addressesDownloadState: DownloadState?
    ): DownloadState? = DownloadState.merge(
        mapDataDownloadState,
        DownloadState.merge(swissnamesDownloadState, addressesDownloadState)
    )

    /**
     * If deletion is confirmed, the data is deleted and downloads are reloaded. If the user
     * cancels or backs out, the flag is set before the switch is re-checked, so the callback
     * consumes it if the switch reports that change instead of asking again.
     */
    fun uncheckAddresses(switch: Checkable) {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.offline_search_addresses_deletion_confirmation)
            .setPositiveButton(R.string.delete_button) { _, _ ->
                downloadViewModel.deleteOfflineSearchData(OfflineSearchType.ADDRESSES)
                offlineMapsViewModel.loadOfflineDownloads()
            }
            .setNegativeButton(R.string.delete_tour_confirmation_cancel_button) { _, _ ->
                ignoreNextAddressesChange = true
                switch.isChecked = true
            }
            .setOnCancelListener {
                ignoreNextAddressesChange = true
                switch.isChecked = true
            }
            .show()
    }

    fun uncheckSwissnames(switch: Checkable) {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.offline_search_names_deletion_confirmation)
            .setPositiveButton(R.string.delete_button) { _, _ ->
                downloadViewModel.deleteOfflineSearchData(OfflineSearchType.SWISSNAMES)
                offlineMapsViewModel.loadOfflineDownloads()
            }
            .setNegativeButton(R.string.delete_tour_confirmation_cancel_button) { _, _ ->
                ignoreNextSwissnamesChange = true
                switch.isChecked = true
            }
            .setOnCancelListener {
                ignoreNextSwissnamesChange = true
                switch.isChecked = true
            }
            .show()
    }

    fun confirmAddressesDownload(switch: Checkable) {
        // The {NAME} placeholder in the shared confirmation text is replaced with the title of the
        // data type.
        val infoText = getString(R.string.offline_search_download_confirmation)
            .replace("{NAME}", getString(R.string.offline_search_addresses_title))
        AlertDialog.Builder(requireContext())
            .setMessage(infoText)
            .setPositiveButton(R.string.download_button) { _, _ ->
                startDownload(OfflineSearchType.ADDRESSES)
            }
            .setNegativeButton(R.string.cancel_button) { _, _ ->
                ignoreNextAddressesChange = true
                // Cancelling puts the switch back to unchecked; the flag is set beforehand so the
                // callback consumes the change.
                switch.isChecked = false
            }
            .setOnCancelListener {
                ignoreNextAddressesChange = true
                switch.isChecked = false
            }
            .show()
    }

    fun confirmSwissnamesDownload(switch: Checkable) {
        val infoText = getString(R.string.offline_search_download_confirmation)
            .replace("{NAME}", getString(R.string.offline_search_names_title))
        AlertDialog.Builder(requireContext())
            .setMessage(infoText)
            .setPositiveButton(R.string.download_button) { _, _ ->
                startDownload(OfflineSearchType.SWISSNAMES)
            }
            .setNegativeButton(R.string.cancel_button) { _, _ ->
                ignoreNextSwissnamesChange = true
                switch.isChecked = false
            }
            .setOnCancelListener {
                ignoreNextSwissnamesChange = true
                switch.isChecked = false
            }
            .show()
    }

    /**
     * Binds the service, then waits in the view lifecycle scope for the first non-null binder
     * before preparing tile updates. Afterwards it starts update collectors only for the search
     * types flagged in the current view-state snapshot; if only addresses have an update, for
     * example, just the ADDRESSES job starts, with isUpdate true.
     */
    fun startOfflineDataUpdate() {
        bindDownloadService()
        viewLifecycleOwner.lifecycleScope.launch {
            val binder = binderFlow().filterNotNull().first()
            binder.prepareTileUpdates()
            val viewState = downloadViewModel.state.value
            if (viewState.swissnamesUpdateAvailable) {
                startOfflineSearchDownloadCollectJob(OfflineSearchType.SWISSNAMES, true)
            }
            if (viewState.addressesUpdateAvailable) {
                startOfflineSearchDownloadCollectJob(OfflineSearchType.ADDRESSES, true)
            }
        }
    }

    fun startDownload(type: OfflineSearchType) {
        bindDownloadService()
        startOfflineSearchDownloadCollectJob(type, false)
    }

    fun startOfflineSearchDownloadCollectJob(type: OfflineSearchType, isUpdate: Boolean) {
        // A previous collector for this type is cancelled, so states from two runs never reach
        // handleDownloadState together.
        searchDownloadJobs[type]?.cancel()
        searchDownloadJobs[type] = viewLifecycleOwner.lifecycleScope.launch {
            val binder = binderFlow().filterNotNull().first()
            // For an update, the type is dismissed on the binder; for a first download, it is
            // marked ready.
            if (isUpdate) {
                binder.dismissType(type)
            } else {
                binder.markTypeReady(type)
            }
            binder.getSearchDataTypeDownloadState(type).collectLatest { state ->
                downloadViewModel.handleDownloadState(requireContext(), type, state)
                // A finished or failed download reloads downloads or shows the retry dialog, and
                // then the job stored for this type is cancelled, which ends the collector.
                if (state is DownloadState.Downloaded) {
                    offlineMapsViewModel.loadOfflineDownloads()
                    searchDownloadJobs[type]?.cancel()
                }
                if (state is DownloadState.Failed) {
                    showSearchDownloadError(type, isUpdate)
                    searchDownloadJobs[type]?.cancel()
                }
            }
        }
    }

    /**
     * None of these buttons dismisses the dialog directly; dismissal happens in applyCopyState
     * when the copy state becomes Idle or Finished. isStoreTilesOnSdCard describes the current
     * location, so its value picks the texts for the move direction.
     */
    fun showStorageDialog() {
        val preferences = AppPreferences.getInstance(requireContext())
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_sdcard, null)
        val binding = SdCardStatusBinding.bind(dialogView)
        if (preferences.isStoreTilesOnSdCard) {
            binding.startLayout.storageIcon.setImageResource(R.drawable.ic_intstorage)
            binding.startLayout.titleText.text = getString(R.string.dialog_sd_card_before_start_move_to_internal_storage_title)
            binding.startLayout.descriptionText.text = getString(R.string.dialog_sd_card_before_start_move_to_internal_storage_text)
            binding.progressLayout.titleText.text = getString(R.string.dialog_sdcard_moving_to_internal_storage)
        }
        binding.startLayout.cancelButton.setOnClickListener {
            storageViewModel.reset()
        }
        binding.progressLayout.cancelButton.setOnClickListener {
            // Cancelling a running copy toggles the preference back, undoing the toggle made by
            // the start button.
            preferences.isStoreTilesOnSdCard = !preferences.isStoreTilesOnSdCard
            storageViewModel.cancelCopying()
            storageViewModel.reset()
        }
        binding.finishedLayout.closeButton.setOnClickListener {
            storageViewModel.reset()
        }
        binding.errorLayout.closeButton.setOnClickListener {
            preferences.isStoreTilesOnSdCard = !preferences.isStoreTilesOnSdCard
            storageViewModel.reset()
        }
        binding.startLayout.startButton.setOnClickListener {
            // The preference is toggled and the database reloaded before copying starts. If
            // resolveDirectories fails, the state is reset and downloads are reloaded without the
            // progress view appearing.
            preferences.isStoreTilesOnSdCard = !preferences.isStoreTilesOnSdCard
            offlineMapsViewModel.reloadDatabase()
            if (storageViewModel.resolveDirectories()) {
                binding.startLayout.root.visibility = View.GONE
                binding.progressLayout.root.visibility = View.VISIBLE
                storageViewModel.startCopying()
                return@setOnClickListener
            }
            storageViewModel.reset()
            offlineMapsViewModel.loadOfflineDownloads()
        }
        sdCardDialogBinding = binding
        sdCardDialog = AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setView(dialogView)
            .show()
    }

    /**
     * Builds "storage place: location (change)" from HTML and puts a ClickableSpan over each
     * underlined range, so tapping "change" opens showStorageDialog. The span draws in primary_1
     * and switches off its own underline.
     */
    fun buildUsedStorageText(): SpannableStringBuilder {
        val context = requireContext()
        val isSdCard = AppPreferences.getInstance(context).isStoreTilesOnSdCard

        // On click listener for the 'change' button
        val clickableSpan = object : ClickableSpan() {

            override fun onClick(widget: View) {
                showStorageDialog()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.primary_1)
                ds.isUnderlineText = false
            }
        }

        val usedStorage = if (isSdCard) {
            getString(R.string.label_sd_card)
        } else {
            getString(R.string.label_internal_storage)
        }
        val spannableStringImmutable =
            HtmlUtil.parseHtml("${getString(R.string.label_storage_place)}: $usedStorage (<u>${getString(R.string.label_change)}</u>)")
        // the underlined part gets the clickable span
        return SpannableStringBuilder(spannableStringImmutable).apply {
            val spans = getSpans(0, spannableStringImmutable.length, UnderlineSpan::class.java)
            for (span in spans) {
                setSpan(clickableSpan, getSpanStart(span), getSpanEnd(span), getSpanFlags(span))
            }
        }
    }

    override fun isFullExpandAllowed() = false

    /** The delete-all row: every offline map is deleted. */
    override fun onRetryClick() {
        offlineMapsViewModel.deleteAll()
    }

    override fun onBinderDisconnected() {
        searchDownloadJob?.cancel()
    }
}
