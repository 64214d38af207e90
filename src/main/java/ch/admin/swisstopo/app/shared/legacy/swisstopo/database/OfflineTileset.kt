/*
 * Immutable, Serializable record of one stored tileset: its layers and tiles together with size,
 * area, thumbnail and a TileUpToDateInfo status. Only additionalInfo may be null.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

data class OfflineTileset(
    val tilesetId: Long,
    val dateCreated: Date,
    val layerNames: ArrayList<String>,
    val offlineTiles: ArrayList<OfflineTile>,
    val diskSpace: Long,
    val mapArea: Float,
    val thumbnailImage: ByteArray,
    val additionalInfo: String?,
    val upToDateInfo: TileUpToDateInfo
) : Serializable
