/*
 * Pairs a map layer with an alpha value for JSON storage; equals and hashCode look only at the
 * layer, so two entries that differ only in alpha match.
 */
package ch.admin.swisstopo.storage

import ch.admin.swisstopo.app.shared.Layer.MapLayer
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MapLayerDescription(
    val mapLayer: MapLayer,
    var alpha: Float = 1.0f
) {
    override fun equals(other: Any?): Boolean {
        val other = other as? MapLayerDescription ?: return false
        // Reference identity, not equals, decides a match.
        return mapLayer === other.mapLayer
    }

    override fun hashCode(): Int {
        return mapLayer.hashCode()
    }

    override fun toString(): String {
        return "MapLayerDescription(mapLayer=$mapLayer, alpha=$alpha)"
    }
}
