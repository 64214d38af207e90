/*
 * Serializable state of one map layer entry: title key, selection flag and alpha.
 */
package ch.admin.swisstopo.app.shared.Layer

import java.io.Serializable

data class MapLayerEntry(
	val titleKey: String,
	val isSelected: Boolean,
	val layer: MapLayer,
	val alpha: Float,
): Serializable
