/*
 * Tracks when the remote data of each selected wellenia map layer was last updated and checked,
 * and when its local tiles were downloaded, and exposes these as StateFlows. Three mutable flows
 * hold the selected layers, the local download times and the restricted flag. Each is seeded at
 * construction and reread only when its refresh or reload method is called. Remote update info is
 * matched to wellenia layers by bod id and joined with the local times per layer. The result is
 * then merged over the selected layers into one pill state, and each derived flow keeps its
 * upstream for five seconds after its last subscriber leaves.
 */
package wellenia

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.retrofit.cron.ResourceState
import app.storage.AppPreferences
import app.storage.TilesRepository
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.net.model.offlinemaps.LayerUpdateInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import location.LayerServiceController

class AviationTimestampViewModel(application: Application) : AndroidViewModel(application) {
    private val updateService = LayerServiceController.getInstance(application)
    private val tilesRepository = TilesRepository.getInstance(application)
    private val appPreferences = AppPreferences.getInstance(application)

    /**
     * refreshUpdates calls release on this flow; every remote-derived flow below starts from it.
     */
    private val updateResults = updateService.lastUpdates

    private val mutableLayers = MutableStateFlow(appPreferences.getSelectedMapLayerDescriptions().map { it.mapLayer })
    val layers = mutableLayers.asStateFlow()
    private val mutableTimestamps = MutableStateFlow(buildLayerTimestamps())
    val timestamps = mutableTimestamps.asStateFlow()
    private val mutableRestricted = MutableStateFlow(appPreferences.hasUnlockedFeatures)
    val restricted = mutableRestricted.asStateFlow()

    // pairs every wellenia layer that has a bod id with its remote update info
    val layerUpdateInfos = updateResults
        .map { resource ->
            resource.map { result ->
                LAYERS.map { layer ->
                    val bodId = MapLayerSettingsFactory.welleniaLayerBodId(layer)
                    // A layer with no bod id, or with no result entry for its bod id, yields null
                    // and is dropped by filterNotNull; if several entries share a bod id, the
                    // first one wins.
                    bodId?.let { bodIdNotNull ->
                        result.firstOrNull { it.layerBodId == bodId }
                            ?.let { info -> RequestData(bodIdNotNull, layer, info) }
                    }
                }.filterNotNull()
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ResourceState.Loading)

    /**
     * This re-emits whenever either the remote info or the local timestamps change, so
     * updateTimestamps alone refreshes it.
     */
    val timestampsPerLayer = layerUpdateInfos.combine(timestamps) { remote, local ->
        remote.map { requestData -> buildPerLayerTimestamps(local, requestData) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ResourceState.Loading)

    /**
     * This emits the per-layer items only while restricted is true, and null otherwise.
     */
    val timestampsPerLayerRestricted = timestampsPerLayer.combine(restricted) { items, restricted ->
        if (restricted) items else null
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ResourceState.Loading)

    val pillViewState = combine(timestampsPerLayer, layers, restricted) { layerUpdates, layers, restricted ->
        val selectedWelleniaLayers = layers.intersect(LAYERS.toSet())
        // Shown needs at least one selected wellenia layer and restricted true; otherwise the pill
        // stays Loading.
        if (selectedWelleniaLayers.isNotEmpty() && restricted) {
            // Selected layers without a bod id drop out here, so they never contribute to the
            // merge.
            val selectedLayerBodIds = selectedWelleniaLayers.mapNotNull { MapLayerSettingsFactory.welleniaLayerBodId(it) }
            WelleniaTimestampState.Shown(layerUpdates.map { combineSelected(selectedLayerBodIds, it) })
        } else {
            WelleniaTimestampState.Loading
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), WelleniaTimestampState.Loading)

    private fun combineSelected(
        selectedLayerBodIds: List<String>,
        timestamps: Map<String, AviationTimestamps>
    ): AviationTimestamps {
        // Merges the selected layers into the newest lastUpdate and lastChecked and the oldest
        // downloadedAt, so downloads at 100 and 80 give 80. Starting from all nulls, no matching key
        // gives all nulls (a selected layer without a remote entry).
        return timestamps.filterKeys { it in selectedLayerBodIds }.values.fold(AviationTimestamps(null, null, null)) { acc, value ->
            AviationTimestamps(
                acc.lastUpdate.combine(value.lastUpdate, ::maxOf),
                acc.lastChecked.combine(value.lastChecked, ::maxOf),
                acc.downloadedAt.combine(value.downloadedAt, ::minOf)
            )
        }
    }

    /**
     * A null receiver takes the other value, and a null other keeps the receiver, so with maxOf,
     * null and 5 give 5, 3 and null give 3, and 3 and 5 give 5.
     */
    private fun Long?.combine(other: Long?, comp: (Long, Long) -> Long) = when {
        this == null -> other
        else -> comp(this, other ?: this)
    }

    /**
     * The flag is not observed, so this must be called after the unlocked state changes.
     */
    fun refreshRestricted() {
        mutableRestricted.value = appPreferences.hasUnlockedFeatures
    }

    fun refreshUpdates() {
        updateResults.release()
    }

    private fun buildPerLayerTimestamps(
        local: Map<MapLayer, Long?>,
        requestData: List<RequestData>
    ): Map<String, AviationTimestamps> {
        // Each info needs at least one lastUpdateEntries entry, because first() throws on an empty
        // list; a repeated bod id keeps the last entry.
        return requestData.associate {
            it.layerBodId to AviationTimestamps(
                it.info.lastUpdateEntries.first().lastUpdate,
                it.info.lastUpdateEntries.first().lastChecked,
                local[it.mapLayer]
            )
        }
    }

    /**
     * Keyed by every wellenia layer; the value is null when there is no bod id or no stored date.
     */
    private fun buildLayerTimestamps() = LAYERS.associateWith {
        // The inner it is the bod id, which shadows the layer.
        MapLayerSettingsFactory.welleniaLayerBodId(it)?.let {
            tilesRepository.getOldestUpdateDate(it)?.time
        }
    }

    /**
     * This rereads the oldest update date per layer; call it after tiles change.
     */
    fun updateTimestamps() {
        mutableTimestamps.value = buildLayerTimestamps()
    }

    /**
     * This rereads the selection from preferences; call it after the selection changes.
     */
    fun reloadLayers() {
        mutableLayers.value = appPreferences.getSelectedMapLayerDescriptions().map { it.mapLayer }
    }

    data class RequestData(val layerBodId: String, val mapLayer: MapLayer, val info: LayerUpdateInfo)
}
