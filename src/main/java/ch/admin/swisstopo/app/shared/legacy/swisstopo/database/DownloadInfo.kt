package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import java.io.Serializable

/**
 * Class containing information about potential download regarding map areas.
 *
 * @property tiles Array of rectangles containing the coordinates of the tiles to download.
 * @property diskSpace Disk space related to the new offline area.
 * @property mapArea The area of the map to download.
 * @property isEnoughSpaceLeft True if enough space is left to add offline map
 */
data class DownloadInfo(
    val tiles: ArrayList<OfflineTile>,
    val diskSpace: Long,
    val mapArea: Float,
    val isEnoughSpaceLeft: Boolean,
) : Serializable
