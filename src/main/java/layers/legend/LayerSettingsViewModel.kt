/*
 * Keeps layer settings for one map side in a map from topic to TopicSettings, publishes the
 * selected topic and its settings through LiveData, and writes the whole map to AppPreferences
 * after each change. currentMapSide must be set before loading, saving, selectTopic or
 * getOtherMapSide run, since all of them read it. Selecting a topic makes the init observer
 * publish that topic's settings; later edits change those TopicSettings objects in place without
 * publishing them again.
 */
package layers.legend

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import app.storage.AppPreferences
import ch.admin.swisstopo.layers.layersettings.LayerSessionSettings
import ch.admin.swisstopo.layers.layersettings.TopicSettings

class LayerSettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsStorage = AppPreferences.get(application)

    /**
     * Being lateinit, reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var currentMapSide: MapSide

    private val mutableSelectedTopic = MutableLiveData<MapTopic>()
    val selectedTopicLiveData: LiveData<MapTopic>
        get() = mutableSelectedTopic

    private val topicSettingsMap = mutableMapOf<MapTopic, TopicSettings>()
    private val mutableTopicSettings = MutableLiveData<TopicSettings>()
    val topicSettingsLiveData: LiveData<TopicSettings>
        get() = mutableTopicSettings

    init {
        // Publish the settings of every selected topic, creating default settings on first selection
        mutableSelectedTopic.observeForever { topic ->
            mutableTopicSettings.value = topicSettingsMap.getOrPut(topic) {
                TopicSettings(MapLayerSettingsFactory.mapLayerSettings(topic))
            }
        }
    }

    /**
     * Only the selected topic's background entries change, each becoming selected exactly when it
     * equals the given layer; with no selected topic nothing changes, yet the map is still saved.
     */
    fun selectBackgroundLayer(backgroundMapLayer: BackgroundMapLayer) {
        (selectedTopicLiveData.value?.let { topicSettingsMap[it] })?.let {
            it.backgroundLayers.forEach { backgroundLayerSetting ->
                backgroundLayerSetting.isSelected = backgroundLayerSetting.layer == backgroundMapLayer
            }
        }

        saveSessionSettings()
    }

    /**
     * Every entry in every section whose layer equals mapLayer gets the new checked state and
     * alpha; other entries stay as they are.
     */
    fun updateLayerSetting(mapLayer: MapLayer, alpha: Float, checked: Boolean) {
        (selectedTopicLiveData.value?.let { topicSettingsMap[it] })?.let {
            it.layerSections.forEach { layerSection ->
                layerSection.mapLayers.forEach { layerSetting ->
                    if (mapLayer == layerSetting.layer) {
                        layerSetting.isSelected = checked
                        layerSetting.alpha = alpha
                    }
                }
            }
        }

        saveSessionSettings()
    }

    /**
     * Any side other than LEFT or RIGHT, such as SINGLE, maps to LEFT.
     */
    fun getOtherMapSide(): MapSide {
        return when (currentMapSide) {
            MapSide.LEFT -> MapSide.RIGHT
            MapSide.RIGHT -> MapSide.LEFT
            else -> MapSide.LEFT
        }
    }

    fun loadSessionSettings() {
        // Stored entries, merged with their topic, replace the map's entries for those topics;
        // topics with nothing stored keep their current entry.
        settingsStorage.getLayerSessionSettings(currentMapSide).map { layerSessionSettings ->
            topicSettingsMap[layerSessionSettings.mapTopic] =
                layerSessionSettings.topicSettings.merge(layerSessionSettings.mapTopic)
        }
    }

    fun saveSessionSettings() {
        settingsStorage.setLayerSessionSettings(currentMapSide, topicSettingsMap.map {
            LayerSessionSettings(it.key, it.value)
        }.toList())
    }

    fun selectTopic(mapTopic: MapTopic) {
        this.mutableSelectedTopic.value = mapTopic

        // Only the single-map side writes the topic through setSelectedMapTopic.
        if (currentMapSide == MapSide.SINGLE) {
            settingsStorage.setSelectedMapTopic(mapTopic)
        }
    }

    fun selectBackgroundLayerForTopic(mapTopic: MapTopic, backgroundMapLayer: BackgroundMapLayer) {
        // Loading first keeps other topics' stored settings from being dropped by the final save,
        // which writes the whole map.
        loadSessionSettings()
        topicSettingsMap.getOrPut(mapTopic) {
            TopicSettings(MapLayerSettingsFactory.mapLayerSettings(mapTopic))
        }.let {
            it.backgroundLayers.forEach { backgroundLayer ->
                backgroundLayer.isSelected = backgroundLayer.layer == backgroundMapLayer
            }
        }
        // The entry exists by now, so the observer publishes the settings just edited instead of
        // creating defaults.
        selectTopic(mapTopic)
        saveSessionSettings()
    }

    /**
     * The sheet opens on [mapTopic] with [backgroundMapLayer] (as the map shows them): the stored
     * settings of this side are read and the topic is selected with that background.
     */
    fun initialize(mapTopic: MapTopic, backgroundMapLayer: BackgroundMapLayer) =
        selectBackgroundLayerForTopic(mapTopic, backgroundMapLayer)
}
