package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import java.io.Serializable

/**
 * Class containing information for a LayerUpdateBoundingBox.
 *
 * @property min The bottomLeft point of the bounding box.
 * @property max The topRight point of the bounding box.
 */
data class LayerUpdateInfoBoundingBox(
    val min: Lv95Coordinate,
    val max: Lv95Coordinate,
) : Serializable
