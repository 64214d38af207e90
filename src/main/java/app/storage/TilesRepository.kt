/*
 * Gives one shared TilesRepository access to a TilesDatabase of map tiles, turning stored tile
 * bytes into bitmap or vector texture holders for the map. The init block calls openDatabase,
 * which picks the database file and hands the database callbacks for downloading tiles, reporting
 * free space and fetching layer updates. Companion helpers resolve the database paths and the tile
 * directory, which can prefer removable storage when the preference asks for it.
 */
package app.storage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.StatFs
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.LayerUpdateInfo
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileDownloadCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileDownloadWrapper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileUpToDateInfo
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TilesDatabase
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatus
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatusType
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.VectorHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.BitmapTextureHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.VectorTextureHolder
import ch.admin.swisstopo.net.model.offlinemaps.LayerUpdateInfo as NetLayerUpdateInfo
import app.map.loader.TileDownloader
import location.ErrorCode
import location.LayerServiceController
import support.SingletonHolder as SettingsKey
import media.MediaStateReader
import java.io.File
import java.util.Date

class TilesRepository private constructor(context: Context) {

    /**
     * Assigned by openDatabase during init, so it is set before any other member runs.
     */
    lateinit var tilesDb: TilesDatabase

    init {
        openDatabase(context)
    }

    fun getOldestUpdateDate(layerName: String): Date? {
        return tilesDb.getOldestUpdateDate(layerName)
    }

    /**
     * Returns null both when no tile is stored for the url and when reading or decoding throws;
     * the exception is only printed.
     */
    fun loadBitmapForUrl(tileUrl: String): Bitmap? {
        try {
            val tileData = tilesDb.tileForUrl(tileUrl) ?: return null
            return BitmapFactory.decodeByteArray(tileData, 0, tileData.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * A missing tile yields null, while a thrown exception yields a holder with no bitmap and an
     * ERROR_OTHER status carrying the generic error code, so callers can tell "not stored" from
     * "failed".
     */
    fun loadBitmapTile(left: Long, top: Long, zoom: Long, layername: String): BitmapTextureHolder? {
        try {
            val tileData = tilesDb.tile(left, top, zoom, layername) ?: return null
            return BitmapTextureHolder(BitmapFactory.decodeByteArray(tileData, 0, tileData.size))
        } catch (e: Exception) {
            e.printStackTrace()
            return BitmapTextureHolder(null, TextureDownloadStatus(TextureDownloadStatusType.ERROR_OTHER, ErrorCode.Generic.code))
        }

    }

    fun loadTileForUrl(tileUrl: String): ByteArray? {
        return tilesDb.tileForUrl(tileUrl)
    }

    /**
     * Same split as loadBitmapTile: null for no stored tile, and an empty byte array with an
     * ERROR_OTHER status when reading throws.
     */
    fun loadVectorTile(left: Long, top: Long, zoom: Long, layername: String): VectorHolder? {
        return try {
            val tileData = tilesDb.tile(left, top, zoom, layername) ?: return null
            VectorTextureHolder(tileData)
        } catch (e: Exception) {
            e.printStackTrace()
            VectorTextureHolder(ByteArray(0), TextureDownloadStatus(TextureDownloadStatusType.ERROR_OTHER, ErrorCode.Generic.code))
        }

    }

    val totalDownloadedDiskSpace: Long
        get() = tilesDb.totalDownloadedDiskSpace()

    val offlineMaxUpToDateInfo: TileUpToDateInfo
        get() = tilesDb.getOfflineTilesMaxUpToDateInfo()

    fun openDatabase(context: Context) {

        val files = context.getDatabasePath("tilesDb.sqlite").takeIf { it.exists() }

        // For example, if tilesDb.sqlite exists, files is that file and dropTables is false; if it
        // is missing, files is null, dropTables is true and the v2 file is opened.
        val dropTables = files == null

        // Prefer the legacy database file while it still exists, otherwise use the v2 file
        val db_file = files ?: context.getDatabasePath("tilesDbv2.sqlite")

        // The !! turns a null result from the factory into a NullPointerException thrown from
        // init.
        tilesDb = TilesDatabase.tilesDatabase(db_file.absolutePath, getTilesDirectory(context), dropTables, object : TileDownloadCallbacks() {

            override fun isProd(): Boolean = true

            override fun deviceRemainingFreeSpaceBytes(): Long = getDeviceFreeSpace(context)

            override fun loadImage(url: String?, etag: String?): TileDownloadWrapper {
                // A null url and a null download result both produce the same
                // TileDownloadWrapper(true, null, null).
                return TileDownloader.getInstance(context).downloadTile(url ?: return TileDownloadWrapper(true, null, null), true) ?: TileDownloadWrapper(true, null, null)
            }

            // Empty when the controller has no layer updates.
            override fun loadLayerUpdateInfo(): ArrayList<LayerUpdateInfo> =
                    LayerServiceController.getInstance(context)
                            .getLayerUpdates()
                            ?.map { NetLayerUpdateInfo.toLegacyLayerUpdateInfo(it) }
                            ?.toCollection(ArrayList()) ?: ArrayList()
        })!!
    }

    /**
     * Returns 0 unless the tile directory's media state is MEDIA_MOUNTED, and otherwise the bytes
     * StatFs reports as available on that volume.
     */
    fun getDeviceFreeSpace(context: Context): Long {
        val mediaDirectory = File(getTilesDirectory(context))
        var res: Long = 0

        if (MediaStateReader.getStateSafe(mediaDirectory) == Environment.MEDIA_MOUNTED) {
            val statFs = StatFs(mediaDirectory.path)
            res = statFs.availableBytes
        }

        return res
    }

    companion object : SettingsKey<TilesRepository, Context>(::TilesRepository){

        private val CLASS_NAME = TilesRepository::class.java.canonicalName

        private const val MAX_CONCURRENT_TILES = 8

        /**
         * Measures only the legacy tilesDb.sqlite file and gives 0 when it does not exist.
         */
        fun getTilesDbSize(context: Context): Long {
            val desFile = context.getDatabasePath("tilesDb.sqlite")
            return if (desFile.exists()) desFile.length() else 0
        }

        fun getTilesDbV2Path(context: Context): String =
                context.getDatabasePath("tilesDbv2.sqlite").path

        fun getTilesDbPath(context: Context): String =
                context.getDatabasePath("tilesDb.sqlite").path

        /**
         * With the SD-card preference on, the first removable directory from getExternalFilesDirs
         * is used; if the preference is off or none is removable, the primary external files
         * directory is used instead.
         */
        fun getTilesDirectory(context: Context): String {
            var tilesDirectory: File? = null
            if (AppPreferences.getInstance(context).isStoreTilesOnSdCard) {

                val sdCards = context.getExternalFilesDirs(null)
                for (f in sdCards) {
                    if (Environment.isExternalStorageRemovable(f)) {
                        tilesDirectory = f
                        break
                    }
                }
            }

            if (tilesDirectory == null) {
                tilesDirectory = context.getExternalFilesDir(null)
            }

            // mkdir creates only the last level, so the tiles folder is created inside the chosen
            // directory only when that directory already exists.
            val dir = File(tilesDirectory, "/tiles")
            if (!dir.exists()) {
                dir.mkdir()
            }
            return dir.absolutePath
        }

        /**
         * Checks only the legacy file, so it gives false when just tilesDbv2.sqlite is present.
         */
        fun hasTilesDb(context: Context): Boolean = context.getDatabasePath("tilesDb.sqlite").exists()

    }
}
