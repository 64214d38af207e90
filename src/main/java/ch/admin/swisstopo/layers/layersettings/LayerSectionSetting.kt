/*
 * Groups map layer settings under a title key, stored as JSON.
 */
package ch.admin.swisstopo.layers.layersettings

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LayerSectionSetting(val titleKey: String, val mapLayers: List<MapLayerSetting>)
