package wellenia

import ch.admin.swisstopo.app.shared.Layer.MapLayer

/**
 * A fixed list of map layer constants grouped for this package, kept in the order listed.
 */
val LAYERS = listOf(
    MapLayer.HINDERNISSE_BAZL_VECTOR,
    MapLayer.HINDERNISSE_BAZL_VECTOR_SMALL,
    MapLayer.HINDERNISSE_BAZL_REGA_VECTOR,
    MapLayer.LUFTFAHRT_UAS_AKTIVITAETSZONEN
)

/** The list above under the names the timestamp view model and the layers sheet use. */
object WelleniaLayers {
    @get:JvmName("layerList")
    val layers: List<MapLayer> get() = LAYERS

    fun getLayers(): List<MapLayer> = LAYERS
}
