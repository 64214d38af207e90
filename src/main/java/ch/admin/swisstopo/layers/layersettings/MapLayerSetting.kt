/*
 * Stores one map layer with a mutable selected flag, a mutable alpha value and a title key.
 */
package ch.admin.swisstopo.layers.layersettings

import ch.admin.swisstopo.app.shared.Layer.MapLayer
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MapLayerSetting (
    val layer: MapLayer,
    var isSelected: Boolean,
    var alpha: Float,
    val titleKey: String
)
