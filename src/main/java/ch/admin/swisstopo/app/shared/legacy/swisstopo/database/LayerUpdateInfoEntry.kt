package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import java.io.Serializable
import java.util.Date

/**
 * Class containing information for a LayerUpdateEntry.
 *
 * @property lastUpdate The timestamp of the last update
 * @property lastChecked The timestamp of the last check for updates
 * @property boundingBox The bounding box of the area in which the update occurred
 */
data class LayerUpdateInfoEntry(
    val lastUpdate: Date,
    val lastChecked: Date,
    val boundingBox: LayerUpdateInfoBoundingBox,
) : Serializable
