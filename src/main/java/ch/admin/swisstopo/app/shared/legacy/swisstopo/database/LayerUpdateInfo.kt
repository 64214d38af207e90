package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import java.io.Serializable

/**
 * Class containing information about the tile updates of a layer.
 *
 * @property layerBodId
 * Identifies layer to update.
 * @property layerId
 * Identifies old layer to update.
 * @property outdated
 * Number of tiles out of date for the layer.
 * @property lastUpdateEntries
 * The last update entries of the layer, if any.
 */
data class LayerUpdateInfo(
    val layerBodId: String,
    val layerId: String,
    val outdated: Long,
    val lastUpdateEntries: ArrayList<LayerUpdateInfoEntry>?,
) : Serializable
