/*
 * Holds a topic's layer choices in a JSON-serializable form: the background layers, the layer
 * sections with each layer's selection and alpha, and whether alpha controls show. The secondary
 * constructor copies a MapLayerSettings into these lists. merge rebuilds the lists for another
 * MapTopic and keeps the user's existing entries wherever the new topic still has them. The
 * no-argument constructor leaves both lists unset, so they must be assigned (by the settings
 * constructor or by deserialization) before merge or serialization reads them.
 */
package ch.admin.swisstopo.layers.layersettings

import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayerEntry
import ch.admin.swisstopo.app.shared.Layer.MapLayerEntry
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettings
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsSection
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TopicSettings() {
    /**
     * True only when built for MapTopic.PROFI or MapTopic.PROFI_SPEZIAL; merge overwrites it with
     * the new topic's value.
     */
    var showAlphaControls: Boolean = false
    lateinit var backgroundLayers: List<BackgroundLayerSetting>
    lateinit var layerSections: List<LayerSectionSetting>

    constructor(settings: MapLayerSettings) : this() {
        backgroundLayers = settings.backgroundEntries.map {
            BackgroundLayerSetting(layer = it.layer, isSelected = it.isSelected)
        }

        layerSections = settings.layerSections.map { section ->
            val mapLayers = section.layers.map {
                MapLayerSetting(layer = it.layer, isSelected = it.isSelected, alpha = it.alpha, titleKey = it.titleKey)
            }
            LayerSectionSetting(section.titleKey, mapLayers)
        }

        showAlphaControls = settings.mapTopic == MapTopic.PROFI || settings.mapTopic == MapTopic.PROFI_SPEZIAL
    }

    /**
     * Mutates this instance and returns it. Background layers are matched by layer.name: old
     * entries are kept in their old order with their old selection, then entries that only the new
     * topic has are appended. For example, old [A,B] and new [B,C] give [B from old, C from new].
     * Sections are matched by titleKey in the same way, and old sections missing from the new
     * topic are dropped.
     */
    fun merge(mapTopic: MapTopic): TopicSettings {
        val newTopicSettings = TopicSettings(MapLayerSettingsFactory.mapLayerSettings(mapTopic))

        showAlphaControls = newTopicSettings.showAlphaControls

        val oldBackgroundLayers = backgroundLayers
        val newBackgroundLayer = newTopicSettings.backgroundLayers
        val newBaseMapNames = newBackgroundLayer.map { it.layer.name }
        val oldBaseMapNames =  oldBackgroundLayers.map { it.layer.name }

        // keep the old layers that still exist in the new topic, then append the ones new to it
        val sameBaseMapLayers = oldBackgroundLayers.filter {
            newBaseMapNames.contains(it.layer.name)
        }
        val differentBaseMapLayers = newBackgroundLayer.filter {
            !oldBaseMapNames.contains(it.layer.name)
        }
        backgroundLayers = sameBaseMapLayers + differentBaseMapLayers

        val oldLayerSections = layerSections
        val newLayerSections = newTopicSettings.layerSections

        val oldSectionTitles = oldLayerSections.map { it.titleKey }
        val newSectionTitles = newLayerSections.map { it.titleKey }

        val sameLayerSections =  oldLayerSections.filter { layersInOld ->
            newSectionTitles.contains(layersInOld.titleKey)
        }.map { layersInOld ->
            val layersInNew = newLayerSections.firstOrNull { it.titleKey == layersInOld.titleKey }?.mapLayers

            val oldLayerTitles = layersInOld.mapLayers.map { it.layer.name }
            val newLayerTitles = layersInNew?.map { it.layer.name }
            val key = layersInOld.titleKey

            buildList {
                // Inside a shared section the same rule applies to its layers, so an old layer
                // keeps its isSelected and alpha.
                addAll(layersInOld.mapLayers.filter { newLayerTitles?.contains(it.layer.name) == true })
                layersInNew?.let { addAll(it.filter { !oldLayerTitles.contains(it.layer.name) }) }
            }.let { LayerSectionSetting(key, it) }
        }

        val differentSections = newLayerSections.filter { !oldSectionTitles.contains(it.titleKey) }

        layerSections = sameLayerSections + differentSections
        return this
    }

}
