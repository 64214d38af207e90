/*
 * Pairs background layers with overlay layers. Java serialization works only if BackgroundMapLayer
 * and MapLayer are serializable too.
 */
package ch.admin.swisstopo.app.shared.download

import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import java.io.Serializable

data class LayerList(
        val backgroundLayers: ArrayList<BackgroundMapLayer>,
        val layers: ArrayList<MapLayer>
) : Serializable
