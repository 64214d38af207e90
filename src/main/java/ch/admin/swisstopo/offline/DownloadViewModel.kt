package ch.admin.swisstopo.offline

import android.app.Application
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.offline.DownloadHelperHolder
import app.offline.OfflineState
import app.storage.TilesRepository
import app.util2.UnitFormatter
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.download.LayerList
import ch.admin.swisstopo.app.shared.download.OfflineDownloadInfo
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View model that permits direct control over the download tasks and their underlying file system
 * resources.
 *
 * The offline sheets keep their layer selection, the size estimate of the selected area or tour
 * ([offlineDownloadInfo]) and its [downloadState] here; the overview reads the list of downloads,
 * the used storage and whether updates are available. The work is done by the native download
 * helper over the tiles database.
 */
class DownloadViewModel(
    application: Application,
    private val savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {

    /** What keeps the selected download from starting. */
    enum class WarningState { NONE, NOT_ENOUGH_SPACE, NO_LAYER_SELECTED }

    private val context get() = getApplication<Application>()

    /** The native download helper over the tiles and tours databases. */
    private val repository get() = DownloadHelperHolder.getHelper(context)

    private val selectedBackgroundLayers = ArrayList<BackgroundMapLayer>()
    private val selectedMapLayers = ArrayList<MapLayer>()

    /** The selected background maps (a copy). */
    val backgroundLayers: List<BackgroundMapLayer>
        get() = ArrayList(selectedBackgroundLayers)

    /** The selected map layers (a copy). */
    val mapLayers: List<MapLayer>
        get() = ArrayList(selectedMapLayers)

    /** Whether the layer selection has been seeded once (the sheets seed it only once). */
    var isInitialized = false
        private set

    private var region: RectCoord? = null
    private var selectedTile: OfflineTile? = null
    private var selectedTourId: Long? = null

    val offlineDownloadInfo = MutableLiveData<OfflineDownloadInfo>()
    val offlineDownloadInfos = MutableLiveData<ArrayList<OfflineDownloadInfo>>()
    val warningState = MutableLiveData<WarningState>()
    val downloadState = MutableLiveData<DownloadState>(DownloadState.Ready)
    val storageSizeText = MutableLiveData<String>()
    val tileUpToDateInfo = MutableLiveData<TileUpToDateInfo>()
    val offlineState = MutableLiveData<OfflineState>()

    init {
        // An area sheet recreated after the process was gone shows its area again.
        savedStateHandle.get<Long>(KEY_TILESET_ID)?.takeIf {
            it != -1L && savedStateHandle.get<Boolean>(KEY_EXISTING_AREA) == true
        }?.let { loadArea(it) }
    }

    fun initialize() {
        isInitialized = true
    }

    /** Clears the selection; the sheet seeds it afterwards. */
    fun reset() {
        selectedBackgroundLayers.clear()
        selectedMapLayers.clear()
        region = null
        selectedTile = null
        selectedTourId = null
        warningState.value = WarningState.NONE
        isInitialized = true
    }

    /** The map region shown when the selection was seeded. */
    fun setRegion(region: RectCoord?) {
        this.region = region
    }

    fun selectBackgroundLayer(layer: BackgroundMapLayer) {
        if (!selectedBackgroundLayers.contains(layer)) {
            selectedBackgroundLayers.add(layer)
            refreshEstimate()
        }
    }

    fun selectMapLayer(layer: MapLayer) {
        if (!selectedMapLayers.contains(layer)) {
            selectedMapLayers.add(layer)
            refreshEstimate()
        }
    }

    /**
     * Only a changed selection loads a new estimate (the sheets set the layers of every estimate
     * they get back, which must not load it again).
     */
    fun setBackgroundLayers(layers: List<BackgroundMapLayer>) {
        if (layers == selectedBackgroundLayers) return
        selectedBackgroundLayers.clear()
        selectedBackgroundLayers.addAll(layers)
        refreshEstimate()
    }

    fun setMapLayers(layers: List<MapLayer>) {
        if (layers == selectedMapLayers) return
        selectedMapLayers.clear()
        selectedMapLayers.addAll(layers)
        refreshEstimate()
    }

    private val layerList: LayerList
        get() = LayerList(ArrayList(selectedBackgroundLayers), ArrayList(selectedMapLayers))

    /** Shows an existing area: its download info, and the Downloaded state. */
    fun loadArea(tilesetId: Long) {
        viewModelScope.launch {
            val info = withContext(Dispatchers.IO) { repository.downloadInfoForTilesetId(tilesetId) }
            if (info != null) {
                publishInfo(info)
                downloadState.value = DownloadState.Downloaded(tilesetId)
            }
        }
    }

    /** The user picked [tile] on the map: its size estimate for [layerList] is loaded. */
    fun selectTile(tile: OfflineTile, layerList: LayerList) {
        selectedTile = tile
        viewModelScope.launch {
            val info = withContext(Dispatchers.IO) {
                repository.getDownloadInfoWithRectangleAndOverlays(tile, layerList)
            }
            info?.let { publishInfo(it) }
            if (downloadState.value !is DownloadState.PROGRESS) {
                downloadState.value = DownloadState.Ready
            }
        }
    }

    /** The tour of the tour sheet; a tour with a tileset is already downloaded. */
    fun selectTour(tourDetail: TourDetail, tilesetId: Long?) {
        selectedTourId = tourDetail.id
        if (downloadState.value is DownloadState.PROGRESS) return
        downloadState.value = if (tilesetId != null && tilesetId != 0L) {
            DownloadState.Downloaded(tilesetId)
        } else {
            DownloadState.Ready
        }
    }

    /** The size estimate of the tour [tourId] with [layerList] (its stored info once downloaded). */
    fun loadDownloadInfo(tourId: Long, layerList: LayerList) {
        selectedTourId = tourId
        viewModelScope.launch {
            val info = withContext(Dispatchers.IO) {
                repository.downloadInfoForTourId(tourId)?.takeIf { it.tilesetId > 0 }
                    ?: repository.getDownloadInfoWithTourAndOverlays(tourId, layerList)
            }
            info?.let { publishInfo(it) }
        }
    }

    /** Loads the size estimate again after the selection changed. */
    private fun refreshEstimate() {
        val downloaded = offlineDownloadInfo.value?.takeIf { it.tilesetId > 0 }
        when {
            downloaded != null -> updateWarning(downloaded)
            selectedTile != null -> selectTile(selectedTile!!, layerList)
            selectedTourId != null -> loadDownloadInfo(selectedTourId!!, layerList)
            else -> warningState.value = warningFor(null)
        }
    }

    private fun publishInfo(info: OfflineDownloadInfo) {
        offlineDownloadInfo.value = info
        updateWarning(info)
    }

    private fun updateWarning(info: OfflineDownloadInfo) {
        warningState.value = warningFor(info)
    }

    private fun warningFor(info: OfflineDownloadInfo?): WarningState = when {
        info != null && !info.isEnoughSpaceLeft -> WarningState.NOT_ENOUGH_SPACE
        selectedBackgroundLayers.isEmpty() && selectedMapLayers.isEmpty() -> WarningState.NO_LAYER_SELECTED
        else -> WarningState.NONE
    }

    /** Remembers which area the sheet shows, for a sheet recreated after the process was gone. */
    fun saveState(isExistingArea: Boolean, tilesetId: Long) {
        savedStateHandle[KEY_EXISTING_AREA] = isExistingArea
        savedStateHandle[KEY_TILESET_ID] = tilesetId
    }

    /** Deletes one download: Stopped while it runs, then Idle. */
    fun deleteTileset(tilesetId: Long) {
        downloadState.value = DownloadState.Stopped
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository.deleteTileset(tilesetId)
                refresh()
            }
            downloadState.value = DownloadState.Idle
        }
    }

    /** Cancels the running download, in the service when it runs. */
    fun cancelDownload() {
        if (OfflineDownloadService.isServiceRunning(context)) {
            val intent = Intent(context, OfflineDownloadService::class.java).setAction(ACTION_CANCEL)
            ContextCompat.startForegroundService(context, intent)
        } else {
            repository.cancelCurrentDownload()
        }
        downloadState.value = DownloadState.Ready
    }

    fun setDownloadState(state: DownloadState) {
        downloadState.value = state
    }

    fun load() = loadOfflineDownloads()

    fun loadOfflineDownloads() {
        viewModelScope.launch {
            offlineDownloadInfos.value = withContext(Dispatchers.IO) { repository.allDownloads() }
        }
    }

    /** The disk space all downloads take, as the header text. */
    fun refreshStorageInfo() {
        viewModelScope.launch {
            val usedBytes = withContext(Dispatchers.IO) {
                TilesRepository.getInstance(context).totalDownloadedDiskSpace
            }
            storageSizeText.value = context.getString(R.string.offline_karten_verwalten_speicherplatz_label) +
                " " + UnitFormatter.formatStorage(context, usedBytes.toFloat())
        }
    }

    /** Whether the downloaded tiles are up to date. */
    fun checkForUpdates() {
        viewModelScope.launch {
            tileUpToDateInfo.value = withContext(Dispatchers.IO) {
                TilesRepository.getInstance(context).offlineMaxUpToDateInfo
            }
        }
    }

    /** The update has been acknowledged: the overview shows the downloads as they are now. */
    fun openDownloads() {
        downloadState.value = DownloadState.Idle
        refreshOfflineOverview()
    }

    fun refreshOfflineOverview() {
        loadOfflineDownloads()
        refreshStorageInfo()
        checkForUpdates()
    }

    /**
     * Opens the tiles database again (its place may have changed) and hands it to the download
     * helper; [offlineState] tells Ready or Failed.
     */
    fun reloadDatabase() {
        viewModelScope.launch {
            val state = withContext(Dispatchers.IO) {
                try {
                    val tilesRepository = TilesRepository.getInstance(context)
                    tilesRepository.openDatabase(context)
                    repository.updateTilesDatabase(tilesRepository.tilesDb)
                    OfflineState.Ready
                } catch (e: Exception) {
                    OfflineState.Failed
                }
            }
            offlineState.value = state
        }
    }

    /** Downloads and storage text read again (call on IO). */
    private fun refresh() {
        offlineDownloadInfos.postValue(repository.allDownloads())
        val usedBytes = TilesRepository.getInstance(context).totalDownloadedDiskSpace
        storageSizeText.postValue(
            context.getString(R.string.offline_karten_verwalten_speicherplatz_label) +
                " " + UnitFormatter.formatStorage(context, usedBytes.toFloat())
        )
    }

    /**
     * Refresh runs in the same IO block after the deletion, so it sees the cleared data.
     */
    fun deleteAll() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                println("thread running on [${Thread.currentThread().name}]")
                repository.deleteAllOfflineData()
                refresh()
            }
        }
    }

    /**
     * Runs on IO in viewModelScope, so it is cancelled if the view model is cleared first.
     */
    fun deleteDownload(tilesetId: Long) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                println("thread running on [${Thread.currentThread().name}]")
                repository.deleteTileset(tilesetId)
            }
        }
    }

    companion object {
        private const val KEY_EXISTING_AREA = "DownloadViewModel.isExistingArea"
        private const val KEY_TILESET_ID = "DownloadViewModel.tilesetId"
        private const val ACTION_CANCEL = "ch.admin.swisstopo.ACTION_CANCEL"
    }
}
