/*
 * Serializable settings for one topic: background entries plus sections of layer entries.
 */
package ch.admin.swisstopo.app.shared.Layer

import java.io.Serializable

data class MapLayerSettings(
	val mapTopic: MapTopic,
	val backgroundEntries: ArrayList<BackgroundMapLayerEntry>,
	val layerSections: ArrayList<MapLayerSettingsSection>
): Serializable
