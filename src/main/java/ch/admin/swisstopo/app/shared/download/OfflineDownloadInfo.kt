/*
 * Immutable description of one offline download, as returned by DownloadHelper's lookups: tiles,
 * layers, disk use, area, thumbnail, optional tour and freshness.
 */
package ch.admin.swisstopo.app.shared.download

import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo
import java.io.Serializable

/**
 * Data-class equals compares the ByteArray by reference, so equal thumbnail bytes alone don't make
 * two instances equal.
 */
data class OfflineDownloadInfo(
        val tilesetId: Long,
        val layers: LayerList,
        val offlineTiles: ArrayList<OfflineTile>,
        val diskSpace: Long,
        val diskSpaceProportion: Float,
        val mapArea: Float,
        val thumbnailImage: ByteArray,
        val isTour: Boolean,
        val tourId: Long?,
        val tourName: String?,
        val upToDateInfo: TileUpToDateInfo,
        val isEnoughSpaceLeft: Boolean
): Serializable
