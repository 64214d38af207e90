package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import java.io.Serializable

/**
 * Class that contains information about an offline tile, given via its LV95 coordinates.
 *
 * @property topLeft The top left LV95 coordinates of the rectangle
 * @property bottomRight The bottom right LV95 coordinates of the rectangle
 */
data class OfflineTile(
    val topLeft: Lv95Coordinate,
    val bottomRight: Lv95Coordinate,
) : Serializable
