// Stand-in for the native DownloadHelper of libswisstopo_app_shared: offline downloads of areas and
// tours for the chosen layers on top of the tiles database stand-in. A layer's tiles are those of its
// WMTS layer id on the swisstopo WMTS (LV95 tile matrix), as the layer catalogue stand-in names them;
// background maps come as JPEG, overlay layers as PNG.
package ch.admin.swisstopo.app.shared.download

import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.Layer.StandinLayerCatalogue
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.StandinTilesDatabase
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.SwissTileGrid
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileSource
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TilesDatabase

class StandinDownloadHelper(
    tilesDatabase: TilesDatabase,
    private val tourDatabase: TourDatabase,
    @Suppress("unused") private val isProd: Boolean,
) : DownloadHelper() {
    private var tiles: StandinTilesDatabase = tilesDatabase as StandinTilesDatabase

    private fun sources(layers: LayerList): List<TileSource> =
        layers.backgroundLayers.mapNotNull { b -> StandinLayerCatalogue.wmtsId(b)?.let { source(it, true) } } +
            layers.layers.mapNotNull { l -> StandinLayerCatalogue.wmtsId(l)?.let { source(it, false) } }

    private fun source(id: String, jpeg: Boolean) =
        TileSource(id) { z, x, y -> "https://wmts.geo.admin.ch/1.0.0/$id/default/current/2056/$z/$x/$y.${if (jpeg) "jpeg" else "png"}" }

    private fun tourAreas(tourId: Long): List<OfflineTile> {
        val tour = tourDatabase.getTour(tourId)
        val pts = tour.route?.points?.map { it.coordinate } ?: tour.waypoints.map { it.coordinate }
        return SwissTileGrid.corridor(pts)
    }

    private fun info(tilesetId: Long): OfflineDownloadInfo? {
        val cols = tiles.tilesetColumns(tilesetId) ?: return null
        val set = tiles.tilesetInfo(tilesetId)
        val tourId = cols["tour_id"]?.toLongOrNull()
        val layers = LayerList(
            ArrayList(cols["backgrounds"].orEmpty().split(',').filter { it.isNotBlank() }.map { BackgroundMapLayer.valueOf(it) }),
            ArrayList(cols["layers"].orEmpty().split(',').filter { it.isNotBlank() }.map { MapLayer.valueOf(it) })
        )
        val total = tiles.totalDownloadedDiskSpace()
        return OfflineDownloadInfo(tilesetId, layers, set.offlineTiles, set.diskSpace, if (total > 0) set.diskSpace.toFloat() / total else 0f,
            set.mapArea, set.thumbnailImage, tourId != null, tourId, tourId?.let { runCatching { tourDatabase.getTour(it).title }.getOrNull() },
            set.upToDateInfo, true)
    }

    override fun allDownloads(): ArrayList<OfflineDownloadInfo> = ArrayList(tiles.tilesetIds().mapNotNull { info(it) })
    override fun cancelCurrentDownload() = tiles.cancelAndClearQueue()

    override fun deleteAllOfflineData() {
        tiles.tilesetIds().forEach { deleteTileset(it) }
        tourDatabase.cleanAllTilesets()
    }

    override fun deleteTileset(tilesetId: Long) {
        tiles.deleteTileset(tilesetId)
        tourDatabase.cleanTileset(tilesetId)
    }

    override fun downloadInfoForTilesetId(tilesetId: Long): OfflineDownloadInfo? = info(tilesetId)

    override fun downloadInfoForTourId(tourId: Long): OfflineDownloadInfo? =
        tourDatabase.getOfflineTilesetId(tourId).takeIf { it >= 0 }?.let { info(it) }

    private fun estimate(areas: List<OfflineTile>, layers: LayerList, tourId: Long?): OfflineDownloadInfo {
        val d = tiles.downloadInfo(areas, sources(layers))
        return OfflineDownloadInfo(-1, layers, d.tiles, d.diskSpace, 0f, d.mapArea, ByteArray(0), tourId != null, tourId,
            tourId?.let { tourDatabase.getTour(it).title }, ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo.UNKNOWN, d.isEnoughSpaceLeft)
    }

    override fun getDownloadInfoWithRectangleAndOverlays(offlineTile: OfflineTile, layers: LayerList): OfflineDownloadInfo? =
        estimate(listOf(offlineTile), layers, null)

    override fun getDownloadInfoWithTourAndOverlays(tourId: Long, layers: LayerList): OfflineDownloadInfo? =
        estimate(tourAreas(tourId), layers, tourId)

    override fun numberOfTilesets(): Long = tiles.numberOfTilesets()

    private fun listen(progressCallbacks: DownloadProgressCallbacks) {
        tiles.progressListener = { done, total -> progressCallbacks.didUpdateDownloadProgress(done.toFloat() / total, 0L) }
        tiles.finishListener = { id, ok -> progressCallbacks.didFinishDownload(id, ok) }
    }

    override fun prepareDownloadRectangle(offlineTile: OfflineTile, layers: LayerList, thumbnailImage: ByteArray, progressCallbacks: DownloadProgressCallbacks) {
        listen(progressCallbacks)
        tiles.prepare(listOf(offlineTile), sources(layers), thumbnailImage, null, null,
            layers.backgroundLayers.joinToString(",") { it.name }, layers.layers.joinToString(",") { it.name })
    }

    override fun prepareDownloadTour(tourId: Long, layers: LayerList, thumbnailImage: ByteArray, progressCallbacks: DownloadProgressCallbacks): Long {
        listen(progressCallbacks)
        val id = tiles.prepare(tourAreas(tourId), sources(layers), thumbnailImage, null, tourId,
            layers.backgroundLayers.joinToString(",") { it.name }, layers.layers.joinToString(",") { it.name })
        tourDatabase.linkTourWithTileset(tourId, id)
        return id
    }

    override fun prepareUpdateTiles(outdatedOnly: Boolean, progressCallbacks: DownloadProgressCallbacks) {
        listen(progressCallbacks)
        tiles.prepareUpdateTiles(outdatedOnly)
    }

    override fun proportionOfTilesForTileset(tilesetId: Long): Float = tiles.proportionOfTilesForTileset(tilesetId)
    override fun runDownloadTasks(numberOfThreads: Long): Boolean = tiles.runDownloadTasks(numberOfThreads)
    override fun totalDownloadedMapArea(): Float = tiles.totalDownloadedMapArea()

    override fun updateTilesDatabase(tilesDatabase: TilesDatabase) {
        tiles = tilesDatabase as StandinTilesDatabase
    }
}
