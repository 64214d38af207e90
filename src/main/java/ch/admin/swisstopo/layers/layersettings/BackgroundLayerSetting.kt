/*
 * Pairs a background map layer with a mutable selected flag, stored as JSON through Moshi.
 */
package ch.admin.swisstopo.layers.layersettings

import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class BackgroundLayerSetting(
    val layer: BackgroundMapLayer,
    var isSelected: Boolean
)
