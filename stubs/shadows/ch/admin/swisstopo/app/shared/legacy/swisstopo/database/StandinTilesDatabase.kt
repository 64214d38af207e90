// Stand-in for the native offline TilesDatabase of libswisstopo_app_shared: offline areas (tilesets)
// and their map tiles kept in SQLite at the path the app passes. Tiles are counted on the LV95 WMTS
// grid (EPSG:2056 tile matrix of the swisstopo WMTS, 256 px tiles) down to 2.5 m per pixel, fetched
// through the app's TileDownloadCallbacks.loadImage and served back by position or by URL.
package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TiledOverlayConfig
import java.io.File
import java.time.Instant
import java.util.Date
import kotlin.math.abs
import kotlin.math.floor

/** A layer that can be downloaded: its name in the store and the URL of a tile (zoom, x, y). */
class TileSource(val layer: String, val url: (Int, Int, Int) -> String)

data class TileTask(val layer: String, val zoom: Int, val x: Int, val y: Int, val url: String)

object SwissTileGrid {
    private const val ORIGIN_E = 2_420_000.0
    private const val ORIGIN_N = 1_350_000.0
    private val resolutions = doubleArrayOf(4000.0, 3750.0, 3500.0, 3250.0, 3000.0, 2750.0, 2500.0, 2250.0, 2000.0, 1750.0, 1500.0,
        1250.0, 1000.0, 750.0, 650.0, 500.0, 250.0, 100.0, 50.0, 20.0, 10.0, 5.0, 2.5)
    /** Average size of a stored tile, for the space estimate before a download. */
    const val ESTIMATED_TILE_BYTES = 15_000L

    fun tasks(area: OfflineTile, sources: List<TileSource>): List<TileTask> {
        val minE = minOf(area.topLeft.east, area.bottomRight.east)
        val maxE = maxOf(area.topLeft.east, area.bottomRight.east)
        val minN = minOf(area.topLeft.north, area.bottomRight.north)
        val maxN = maxOf(area.topLeft.north, area.bottomRight.north)
        val out = ArrayList<TileTask>()
        resolutions.forEachIndexed { zoom, res ->
            val size = res * 256
            val x0 = floor((minE - ORIGIN_E) / size).toInt()
            val x1 = floor((maxE - ORIGIN_E) / size).toInt()
            val y0 = floor((ORIGIN_N - maxN) / size).toInt()
            val y1 = floor((ORIGIN_N - minN) / size).toInt()
            for (s in sources) for (x in x0..x1) for (y in y0..y1) out.add(TileTask(s.layer, zoom, x, y, s.url(zoom, x, y)))
        }
        return out
    }

    fun areaKm2(tiles: List<OfflineTile>): Float =
        tiles.sumOf { abs(it.bottomRight.east - it.topLeft.east) * abs(it.topLeft.north - it.bottomRight.north) / 1e6 }.toFloat()

    /** Squares of 2 km around the route points (one per point at least 1 km from the last). */
    fun corridor(route: List<Lv95Coordinate>): List<OfflineTile> {
        val out = ArrayList<OfflineTile>()
        var last: Lv95Coordinate? = null
        route.forEach { p ->
            if (last == null || abs(p.east - last!!.east) + abs(p.north - last!!.north) >= 1000.0) {
                out.add(OfflineTile(Lv95Coordinate(p.east - 1000, p.north + 1000), Lv95Coordinate(p.east + 1000, p.north - 1000)))
                last = p
            }
        }
        return out
    }
}

class StandinTilesDatabase(
    private val path: String,
    private val storageBasePath: String?,
    private val callbacks: TileDownloadCallbacks?,
) : TilesDatabase() {
    private var db: SQLiteDatabase = open()
    @Volatile private var cancelled = false
    private var upToDateCache: TileUpToDateInfo? = null
    private var wellenia = false

    /** Set by the download helper: told of progress and of the end of a tileset's download. */
    var progressListener: ((done: Int, total: Int) -> Unit)? = null
    var finishListener: ((tilesetId: Long, success: Boolean) -> Unit)? = null

    private fun open(): SQLiteDatabase {
        File(path).absoluteFile.parentFile?.mkdirs()
        storageBasePath?.let { File(it).mkdirs() }
        return SQLiteDatabase.openOrCreateDatabase(File(path), null).apply {
            execSQL("CREATE TABLE IF NOT EXISTS tilesets (id INTEGER PRIMARY KEY AUTOINCREMENT, created INTEGER NOT NULL, layer_names TEXT NOT NULL, " +
                "areas TEXT NOT NULL, thumbnail BLOB, info TEXT, tour_id INTEGER, backgrounds TEXT, layers TEXT)")
            execSQL("CREATE TABLE IF NOT EXISTS tiles (url TEXT PRIMARY KEY, layer TEXT NOT NULL, zoom INTEGER NOT NULL, x INTEGER NOT NULL, " +
                "y INTEGER NOT NULL, data BLOB, etag TEXT, updated INTEGER)")
            execSQL("CREATE INDEX IF NOT EXISTS tiles_pos ON tiles (layer, zoom, x, y)")
            execSQL("CREATE TABLE IF NOT EXISTS tileset_tiles (tileset_id INTEGER NOT NULL, url TEXT NOT NULL, PRIMARY KEY (tileset_id, url))")
            execSQL("CREATE TABLE IF NOT EXISTS tasks (tileset_id INTEGER NOT NULL, url TEXT NOT NULL, layer TEXT NOT NULL, zoom INTEGER NOT NULL, " +
                "x INTEGER NOT NULL, y INTEGER NOT NULL, PRIMARY KEY (tileset_id, url))")
            execSQL("CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT)")
        }
    }

    /** What the native side returns for "none": null, which the callers test for. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> none(): T = null as T

    private fun q(sql: String, vararg args: Any?) = db.rawQuery(sql, args.map { it?.toString() }.toTypedArray())

    private fun longOf(sql: String, vararg args: Any?): Long = q(sql, *args).use { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L }

    // --- tiles ------------------------------------------------------------------------------

    @Synchronized
    override fun tile(left: Long, top: Long, zoom: Long, layerName: String): ByteArray =
        blob("SELECT data FROM tiles WHERE layer = ? AND zoom = ? AND x = ? AND y = ? AND data IS NOT NULL", layerName, zoom, left, top) ?: none()

    @Synchronized
    override fun tileForUrl(url: String): ByteArray =
        blob("SELECT data FROM tiles WHERE url = ? AND data IS NOT NULL", url) ?: none()

    private fun blob(sql: String, vararg args: Any?): ByteArray? = q(sql, *args).use { if (it.moveToFirst()) it.getBlob(0) else null }

    // --- tilesets ---------------------------------------------------------------------------

    private fun areasText(tiles: List<OfflineTile>) =
        tiles.joinToString(";") { "${it.topLeft.east},${it.topLeft.north},${it.bottomRight.east},${it.bottomRight.north}" }

    private fun areasOf(text: String) = text.split(';').filter { it.isNotBlank() }.map {
        val v = it.split(',').map(String::toDouble)
        OfflineTile(Lv95Coordinate(v[0], v[1]), Lv95Coordinate(v[2], v[3]))
    }

    fun downloadInfo(areas: List<OfflineTile>, sources: List<TileSource>): DownloadInfo {
        val count = areas.flatMap { SwissTileGrid.tasks(it, sources) }.map { it.url }.distinct().size
        val space = count * SwissTileGrid.ESTIMATED_TILE_BYTES
        val free = callbacks?.deviceRemainingFreeSpaceBytes() ?: Long.MAX_VALUE
        return DownloadInfo(ArrayList(areas), space, SwissTileGrid.areaKm2(areas), space < free)
    }

    /** Creates a tileset and queues the download of its tiles; returns the tileset id. */
    @Synchronized
    fun prepare(areas: List<OfflineTile>, sources: List<TileSource>, thumbnail: ByteArray, info: String?, tourId: Long? = null,
                backgrounds: String? = null, layers: String? = null): Long {
        cancelled = false
        db.beginTransaction()
        try {
            val id = db.insertOrThrow("tilesets", null, ContentValues().apply {
                put("created", Instant.now().toEpochMilli()); put("layer_names", sources.joinToString(",") { it.layer }); put("areas", areasText(areas))
                put("thumbnail", thumbnail); put("info", info); put("tour_id", tourId); put("backgrounds", backgrounds); put("layers", layers)
            })
            areas.flatMap { SwissTileGrid.tasks(it, sources) }.distinctBy { it.url }.forEach { enqueue(id, it) }
            db.setTransactionSuccessful()
            upToDateCache = null
            return id
        } finally {
            db.endTransaction()
        }
    }

    private fun enqueue(tilesetId: Long, t: TileTask) {
        db.execSQL("INSERT OR IGNORE INTO tileset_tiles (tileset_id, url) VALUES (?, ?)", arrayOf<Any>(tilesetId, t.url))
        db.execSQL("INSERT OR IGNORE INTO tasks (tileset_id, url, layer, zoom, x, y) VALUES (?, ?, ?, ?, ?, ?)",
            arrayOf<Any>(tilesetId, t.url, t.layer, t.zoom, t.x, t.y))
    }

    private fun overlaySources(overlays: List<TiledOverlayConfig>) =
        overlays.map { o -> TileSource(o.tileOverlayIdentifier()) { z, x, y -> o.getUrl(z, x, y) } }

    override fun getDownloadInfoWithRectangleAndOverlays(offlineTile: OfflineTile, overlays: ArrayList<TiledOverlayConfig>) =
        downloadInfo(listOf(offlineTile), overlaySources(overlays))

    override fun getDownloadInfoWithRouteAndOverlays(routePoints: ArrayList<Lv95Coordinate>, overlays: ArrayList<TiledOverlayConfig>) =
        downloadInfo(SwissTileGrid.corridor(routePoints), overlaySources(overlays))

    override fun prepareDownloadRectangle(offlineTile: OfflineTile, overlays: ArrayList<TiledOverlayConfig>, thumbnailImage: ByteArray, additionalInfo: String?) =
        prepare(listOf(offlineTile), overlaySources(overlays), thumbnailImage, additionalInfo)

    override fun prepareDownloadRoute(routePoints: ArrayList<Lv95Coordinate>, overlays: ArrayList<TiledOverlayConfig>, thumbnailImage: ByteArray, additionalInfo: String?) =
        prepare(SwissTileGrid.corridor(routePoints), overlaySources(overlays), thumbnailImage, additionalInfo)

    /** Tiles being fetched by a worker, as "tileset url", so that no two workers fetch the same one. */
    private val claimed = HashSet<String>()
    /** Tiles fetched since the queue was last found empty, for the progress. */
    private var done = 0

    /**
     * Claims one queued tile that no other worker fetches, fetches it through the app's callbacks and
     * stores it; false when the queue is empty, when cancelled or when the tile failed.
     */
    override fun runDownloadTasks(numberOfThreads: Long): Boolean {
        val cb = callbacks ?: return false
        if (cancelled) return false.also { progressListener = null }
        val (tilesetId, t) = synchronized(this) {
            q("SELECT tileset_id, url, layer, zoom, x, y FROM tasks ORDER BY tileset_id, zoom").use { c ->
                var next: Pair<Long, TileTask>? = null
                while (next == null && c.moveToNext()) {
                    if (claimed.add("${c.getLong(0)} ${c.getString(1)}")) {
                        next = c.getLong(0) to TileTask(c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5), c.getString(1))
                    }
                }
                next
            } ?: return false.also { if (claimed.isEmpty()) { done = 0; upToDateCache = null } }
        }
        val etag = synchronized(this) { q("SELECT etag FROM tiles WHERE url = ?", t.url).use { if (it.moveToFirst()) it.getString(0) else null } }
        val result = runCatching { cb.loadImage(t.url, etag) }.getOrNull()
        synchronized(this) {
            claimed.remove("$tilesetId ${t.url}")
            if (result == null || result.error) {
                finishListener?.invoke(tilesetId, false)
                return false
            }
            val v = ContentValues().apply {
                put("url", t.url); put("layer", t.layer); put("zoom", t.zoom); put("x", t.x); put("y", t.y); put("updated", Instant.now().toEpochMilli())
            }
            if (result.data != null) {
                v.put("data", result.data); v.put("etag", result.etag)
                db.insertWithOnConflict("tiles", null, v, SQLiteDatabase.CONFLICT_REPLACE)
            } else {
                db.update("tiles", ContentValues().apply { put("updated", Instant.now().toEpochMilli()) }, "url = ?", arrayOf(t.url))
            }
            db.execSQL("DELETE FROM tasks WHERE tileset_id = ? AND url = ?", arrayOf<Any>(tilesetId, t.url))
            done++
            progressListener?.invoke(done, done + longOf("SELECT COUNT(*) FROM tasks").toInt())
            if (longOf("SELECT COUNT(*) FROM tasks WHERE tileset_id = ?", tilesetId) == 0L) finishListener?.invoke(tilesetId, true)
        }
        return true
    }

    override fun cancelCurrentDownload() {
        cancelled = true
    }

    fun cancelAndClearQueue() {
        cancelled = true
        synchronized(this) { db.execSQL("DELETE FROM tasks"); done = 0 }
    }

    @Synchronized
    fun tilesetIds(): List<Long> = q("SELECT id FROM tilesets ORDER BY created DESC, id DESC").use { c ->
        val l = ArrayList<Long>()
        while (c.moveToNext()) l.add(c.getLong(0))
        l
    }

    @Synchronized
    fun tilesetColumns(id: Long): Map<String, String?>? = q("SELECT tour_id, backgrounds, layers FROM tilesets WHERE id = ?", id).use {
        if (it.moveToFirst()) mapOf("tour_id" to it.getString(0), "backgrounds" to it.getString(1), "layers" to it.getString(2)) else null
    }

    @Synchronized
    override fun allTilesets(): ArrayList<OfflineTileset> = ArrayList(tilesetIds().map { tilesetInfo(it) })

    @Synchronized
    override fun tilesetInfo(tilesetId: Long): OfflineTileset = q("SELECT id, created, layer_names, areas, thumbnail, info FROM tilesets WHERE id = ?", tilesetId).use {
        require(it.moveToFirst()) { "no tileset $tilesetId" }
        val areas = areasOf(it.getString(3))
        OfflineTileset(it.getLong(0), Date(it.getLong(1)), ArrayList(it.getString(2).split(',').filter(String::isNotBlank)), ArrayList(areas),
            downloadedDiskSpace(tilesetId), SwissTileGrid.areaKm2(areas), it.getBlob(4) ?: ByteArray(0), it.getString(5), upToDate(tilesetId))
    }

    @Synchronized
    override fun totalDownloadedDiskSpace(): Long = longOf("SELECT SUM(LENGTH(data)) FROM tiles")

    @Synchronized
    override fun totalDownloadedMapArea(): Float = tilesetIds().sumOf { id ->
        q("SELECT areas FROM tilesets WHERE id = ?", id).use { if (it.moveToFirst()) SwissTileGrid.areaKm2(areasOf(it.getString(0))).toDouble() else 0.0 }
    }.toFloat()

    @Synchronized
    override fun downloadedDiskSpace(tilesetId: Long): Long =
        longOf("SELECT SUM(LENGTH(t.data)) FROM tiles t JOIN tileset_tiles s ON s.url = t.url WHERE s.tileset_id = ?", tilesetId)

    @Synchronized
    override fun numberOfTiles(tilesetId: Long): Long = longOf("SELECT COUNT(*) FROM tileset_tiles WHERE tileset_id = ?", tilesetId)

    @Synchronized
    override fun numberOfTilesets(): Long = longOf("SELECT COUNT(*) FROM tilesets")

    @Synchronized
    override fun deleteTileset(tilesetId: Long) {
        db.execSQL("DELETE FROM tasks WHERE tileset_id = ?", arrayOf<Any>(tilesetId))
        db.execSQL("DELETE FROM tileset_tiles WHERE tileset_id = ?", arrayOf<Any>(tilesetId))
        db.execSQL("DELETE FROM tilesets WHERE id = ?", arrayOf<Any>(tilesetId))
        db.execSQL("DELETE FROM tiles WHERE url NOT IN (SELECT url FROM tileset_tiles)")
    }

    /** The share of the tileset's tiles already downloaded (0..1). */
    @Synchronized
    override fun proportionOfTilesForTileset(tilesetId: Long): Float {
        val total = numberOfTiles(tilesetId)
        if (total == 0L) return 0f
        return (total - longOf("SELECT COUNT(*) FROM tasks WHERE tileset_id = ?", tilesetId)).toFloat() / total
    }

    @Synchronized
    override fun deleteAndRecreateDatabase() {
        db.close()
        SQLiteDatabase.deleteDatabase(File(path))
        db = open()
        upToDateCache = null
    }

    @Synchronized override fun setWelleniaMode(isWellenia: Boolean) { wellenia = isWellenia; upToDateCache = null }

    /** Queues the tiles again: all of them, or those older than their layer's last update. */
    @Synchronized
    override fun prepareUpdateTiles(outdatedOnly: Boolean) {
        val latest = latestUpdates()
        q("SELECT s.tileset_id, t.url, t.layer, t.zoom, t.x, t.y, t.updated FROM tiles t JOIN tileset_tiles s ON s.url = t.url").use { c ->
            while (c.moveToNext()) {
                val outdated = latest[c.getString(2)]?.let { it > c.getLong(6) } ?: false
                if (!outdatedOnly || outdated) enqueue(c.getLong(0), TileTask(c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5), c.getString(1)))
            }
        }
        cancelled = false
    }

    /** Per layer, the time of its last update according to the app's layer update info. */
    private fun latestUpdates(): Map<String, Long> = runCatching { callbacks?.loadLayerUpdateInfo() }.getOrNull().orEmpty()
        .mapNotNull { info -> info.lastUpdateEntries?.maxOfOrNull { it.lastUpdate.time }?.let { info.layerBodId to it } }.toMap()

    private fun upToDate(tilesetId: Long?): TileUpToDateInfo {
        val latest = latestUpdates()
        if (latest.isEmpty()) return TileUpToDateInfo.UNKNOWN
        val sql = "SELECT t.layer, MIN(t.updated) FROM tiles t" + (if (tilesetId != null) " JOIN tileset_tiles s ON s.url = t.url WHERE s.tileset_id = ?" else "") + " GROUP BY t.layer"
        val oldest = q(sql, *listOfNotNull(tilesetId).toTypedArray()).use { c ->
            val m = HashMap<String, Long>()
            while (c.moveToNext()) m[c.getString(0)] = c.getLong(1)
            m
        }
        return if (oldest.any { (layer, t) -> (latest[layer] ?: 0L) > t }) TileUpToDateInfo.UPDATE_AVAILABLE else TileUpToDateInfo.UP_TO_DATE
    }

    @Synchronized
    override fun getOfflineTilesMaxUpToDateInfo(): TileUpToDateInfo = upToDateCache ?: upToDate(null).also { upToDateCache = it }

    @Synchronized
    override fun getOldestUpdateDate(layerName: String): Date {
        val oldest: Date? = q("SELECT MIN(updated) FROM tiles WHERE layer = ?", layerName).use { if (it.moveToFirst() && !it.isNull(0)) Date(it.getLong(0)) else null }
        return oldest ?: none()
    }

    @Synchronized override fun resetUpToDateCache() { upToDateCache = null }

    @Synchronized
    override fun setTilesLastUpdated(date: Date) {
        db.execSQL("UPDATE tiles SET updated = ?", arrayOf<Any>(date.time))
        upToDateCache = null
    }
}
