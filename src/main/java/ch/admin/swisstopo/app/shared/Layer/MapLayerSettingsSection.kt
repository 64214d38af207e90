/*
 * A titled group of layer entries, serializable together with its list.
 */
package ch.admin.swisstopo.app.shared.Layer

import java.io.Serializable

data class MapLayerSettingsSection(
	val titleKey: String,
	val layers: ArrayList<MapLayerEntry>,
): Serializable
