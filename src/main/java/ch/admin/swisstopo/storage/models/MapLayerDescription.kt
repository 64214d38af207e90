/*
 * Pairs a MapLayer with an opacity. Equality and hashing look only at the layer: equals compares
 * layer identity and ignores alpha.
 */
package ch.admin.swisstopo.storage.models

import ch.admin.swisstopo.app.shared.Layer.MapLayer
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapLayerDescription(val mapLayer: MapLayer, var alpha: Float = 1.0f) {

    override fun equals(other: Any?): Boolean {
        return mapLayer === (other as? MapLayerDescription)?.mapLayer
    }

    override fun hashCode(): Int {
        return mapLayer.hashCode()
    }
}
