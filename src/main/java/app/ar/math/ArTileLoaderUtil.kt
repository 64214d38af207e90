/*
 * Finds, downloads, caches and decodes terrain tile meshes and textures on a grid of 5,000-unit
 * square tiles bounded by the companion constants. A position is snapped to a tile origin with
 * tileOrigin, named with tileName, and expanded into rings of neighbouring tiles with
 * collectTilesAround. Low-resolution meshes come from the app assets, while loadHighResTiles
 * streams high-resolution meshes through a channelFlow: it reuses files under
 * highResDir/<version>/<quality>, fetches missing ones from tileSource, and falls back to older
 * version directories. Those version directories are created by loadTileVersions and must exist
 * before any high-resolution tile is streamed. Textures for a group of tiles are fetched remotely
 * or decoded from assets and packed into one RGBA buffer with one layer per tile.
 */
package app.ar.math

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.opengl.GLES30
import android.os.Build
import android.os.StatFs
import android.util.Log
import support.SingletonHolder as SettingsKey
import app.graphics.BitmapOptionsBuilder
import app.network.TileServiceController
import app.prilania.Quality
import app.prilania.QualityObjectMesh
import app.prilania.TextureData
import app.prilania.TextureType
import app.prilania.TilePath
import app.util.distanceTo
import ch.admin.swisstopo.augmentedreality.ArFragmentOpenGl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.ceil

/**
 * Instances are created only through the companion, which hands the private constructor reference
 * to SettingsKey.
 */
class ArTileLoaderUtil private constructor(private val appContext: Context) {
    companion object : SettingsKey<ArTileLoaderUtil, Context>(::ArTileLoaderUtil) {
        val TILE_SIZE = 5_000
        /**
         * These are the lowest and highest tile origins tileOrigin can return on each axis;
         * positions outside them snap to 0 on that axis.
         */
        val MIN_EAST = 2_477_500
        val MAX_EAST = 2_867_500
        val MIN_NORTH = 1_072_500
        val MAX_NORTH = 1_302_500
    }

    /**
     * highResDir lives in internal storage and is written at runtime, while lowResDir and
     * textureDir are paths inside the packaged assets.
     */
    private val filesDir = appContext.filesDir.path
    val highResDir = filesDir + File.separator + "high_res_tiles"
    private val lowResDir = "models" + File.separator + "low_res_tiles"
    val modelExtension = ".obj"
    private val textureDir = "textures" + File.separator + "tiles" + File.separator
    private val textureExtension = ".webp"
    val tileSource = TileServiceController.getInstance(appContext)
    /**
     * Asset file names with the extension stripped, taken from the LANDESKARTE folder only;
     * decodeTextures checks every id against this set whatever texture type is asked for, and a
     * missing folder gives an empty set.
     */
    private val knownTextureIds = buildSet {
        addAll(
            appContext.assets.list(textureDir + TextureType.LANDESKARTE.dirName + File.separator)
                ?.map { it.replace(textureExtension, "") } ?: emptyList())
    }
    private val maxTilesPerGroup = 5

    /**
     * Shared across calls of loadHighResTiles, cycling 0 to 3, so trimCache runs on the first call
     * and on every fourth call after it.
     */
    private var frameCounter = 0

    /**
     * Maps the distance from the capture point to a tile centre onto a quality band, finer when
     * nearer; for example a distance of 12,000 is above 2 * 5,000 but not above 4 * 5,000, so it
     * gives MEDIUM, and exactly 5,000 gives ULTRA.
     */
    private fun qualityFor(coord1: Point, coord2: Point): Quality = coord1.distanceTo(coord2).run {
        when {
            this > 6 * TILE_SIZE -> Quality.VERY_LOW
            this > 4 * TILE_SIZE -> Quality.LOW
            this > 2 * TILE_SIZE -> Quality.MEDIUM
            this > TILE_SIZE -> Quality.VERY_HIGH
            else -> Quality.ULTRA
        }
    }

    fun hasEnoughStorage(): Boolean {
        val stat = StatFs(filesDir)
        // Infix shl binds more loosely than *, so 256 * 1 shl 20 is 256 shl 20, that is 256 MiB;
        // both free storage and the maximum heap must reach it.
        return (stat.blockSizeLong * stat.availableBlocksLong >= 256 * 1 shl 20) && Runtime.getRuntime()
            .maxMemory() >= (256 * 1 shl 20)
    }

    /**
     * Once the high-res cache exceeds 200 MiB, the oldest files are deleted until it would be down
     * to 100 MiB; at 250 MiB, files are removed until at least 150 MiB is freed.
     */
    fun trimCache() {
        val sizeBytes = directorySize(highResDir)
        if (sizeBytes > 200 * 1 shl 20)
            run {
                val sizeToRemove = sizeBytes - (100 * 1 shl 20)
                var sizeRemoved = 0L
                listFilesByAge(highResDir).forEach {
                    val fileSize = it.length()
                    // Only files that were really deleted count toward the target, so failed
                    // deletes make the loop continue to newer files.
                    if (it.delete())
                        sizeRemoved += fileSize
                    if (sizeRemoved >= sizeToRemove) return@run
                }
            }
    }

    /**
     * Each fold keeps the last grid step whose window contains the value, so a value outside the
     * grid leaves the initial 0. East 2_480_000 lies in [2_477_500, 2_482_500) and gives
     * 2_477_500.
     */
    fun tileOrigin(eastLv95: Float, northLv95: Float): Point = Point(
        (MIN_EAST..MAX_EAST step TILE_SIZE).fold(0) { acc, i ->
            eastLv95.let {
                if (it >= i && it < i + TILE_SIZE) i else acc
            }
        },
        (MIN_NORTH..MAX_NORTH step TILE_SIZE).fold(0) { acc, i ->
            northLv95.let {
                // The north windows are two tiles wide and overlap, but the later step wins:
                // 1_080_000 matches i = 1_077_500 and then i = 1_082_500, which gives 1_077_500.
                // The result is the start of the 5,000 cell, as on the east axis.
                if (it >= i - TILE_SIZE && it < i + TILE_SIZE) i - TILE_SIZE else acc
            }
        }
    )

    /**
     * For example origin (2_477_500, 1_077_500) gives "2477500_2482500_1077500_1082500", which
     * serves as the file stem for both meshes and remote requests.
     */
    fun tileName(eastLv95: Int, northLv95: Int): String =
        "${eastLv95}_${eastLv95 + TILE_SIZE}_${northLv95}_${northLv95 + TILE_SIZE}"

    fun tileNameAt(eastLv95: Float, northLv95: Float): String =
        tileOrigin(eastLv95, northLv95).let { tileName(it.x, it.y) }

    /**
     * Returns the origin first, then square rings of growing radius. Ring c spans (2c + 1) cells
     * per side, and only its 8c border cells are kept. Insertion order therefore runs from near to
     * far. The default maxNumberOfTiles of 0 is never matched, because the set already holds the
     * origin.
     */
    fun collectTilesAround(
        originCoord: Point,
        circleRadius: Int = Int.MAX_VALUE,
        maxNumberOfTiles: Int = 0,
    ): LinkedHashSet<Point> {
        val tileCoordinates = linkedSetOf<Point>()
        tileCoordinates.add(originCoord)

        // Callers that pass only a second positional argument set circleRadius here, not
        // maxNumberOfTiles; radius 5 yields up to 11 x 11 = 121 tiles.
        for (circle in 1..circleRadius)
            run {
                val circleCoord = originCoord.run {
                    // The top-left corner of ring c; rows are then walked downward by decreasing
                    // north and columns rightward by increasing east.
                    Point(x - TILE_SIZE * circle, y + TILE_SIZE * circle)
                }
                val circleSize = circle * 2
                for (y in 0..circleSize) {
                    for (x in 0..circleSize) {
                        // The limit is tested before every cell, interior ones included, so the
                        // set never grows past maxNumberOfTiles. The LinkedHashSet also drops
                        // cells already present, which matters when callers merge rings around two
                        // origins.
                        if (tileCoordinates.size == maxNumberOfTiles)
                            return tileCoordinates
                        if (x != 0 && x != circleSize && y != 0 && y != circleSize)
                            continue
                        val testX = circleCoord.x + x * TILE_SIZE
                        val testY = circleCoord.y - y * TILE_SIZE
                        // Cells off the grid are skipped and never counted, so rings near the
                        // border hold fewer than 8c tiles.
                        if (testX < MAX_EAST && testX >= MIN_EAST)
                            if (testY < MAX_NORTH + TILE_SIZE && testY >= MIN_NORTH)
                                tileCoordinates.add(
                                    Point(
                                        testX,
                                        testY
                                    )
                                )
                    }
                }
            }
        return tileCoordinates
    }

    /**
     * Returns a TilePath only when the asset folder lists a mesh named after the tile that holds
     * the position; the final flag marks it as low resolution.
     */
    fun findLowResModel(eastLv95: Float, northLv95: Float): TilePath? = tileOrigin(
        eastLv95,
        northLv95
    ).let { tileCoordinate ->
        val tileDirName = tileName(tileCoordinate.x, tileCoordinate.y)
        val tileModelFileName = tileDirName + modelExtension
        when {
            appContext.resources.assets.list(lowResDir)?.contains(tileModelFileName) == true ->
                TilePath(
                    tileCoordinate.x,
                    tileCoordinate.y,
                    lowResDir + File.separator + tileModelFileName,
                    tileDirName,
                    true
                )
            else -> null
        }
    }

    fun lowResTilesAt(eastLv95: Float, northLv95: Float): List<TilePath> {
        val availableLowResTiles = appContext.resources.assets.list(lowResDir) ?: emptyArray()
        val tileOrigin = tileOrigin(eastLv95, northLv95)
        // The limit is 78 * 47 = 3,666, the number of origins collectTilesAround accepts, so rings
        // keep growing until every in-bounds tile is gathered, nearest first; only those with a
        // packaged mesh are kept.
        return collectTilesAround(
            tileOrigin,
            maxNumberOfTiles = ceil((MAX_EAST - MIN_EAST).toFloat() / TILE_SIZE).times(
                ceil(((MAX_NORTH + TILE_SIZE - MIN_NORTH).toFloat() / TILE_SIZE))
            ).toInt()
        ).mapNotNull { tileCoordinate ->
            val tileDirName = tileName(tileCoordinate.x, tileCoordinate.y)
            val tileModelFileName = tileDirName + modelExtension
            when {
                availableLowResTiles.contains(tileModelFileName) ->
                    TilePath(
                        tileCoordinate.x,
                        tileCoordinate.y,
                        lowResDir + File.separator + tileModelFileName,
                        tileDirName,
                        true
                    )
                else -> null
            }
        }
    }

    /**
     * The result has one slot per id in the same order, and a slot stays null when the id is not
     * among knownTextureIds. Each asset stream is closed by use after decoding.
     */
    private fun decodeTextures(ids: Array<String>, textureType: TextureType): MutableList<Bitmap?> =
        MutableList<Bitmap?>(ids.size) { null }.apply {
            val assetBaseDir = textureDir + textureType.dirName + File.separator
            ids.forEachIndexed { index, id ->
                if (id !in knownTextureIds) return@forEachIndexed
                set(
                    index,
                    appContext.assets.open("$assetBaseDir$id$textureExtension").use {
                        BitmapFactory.decodeStream(
                            it,
                            null,
                            BitmapOptionsBuilder().preferredConfig(Bitmap.Config.ARGB_8888).build()
                        )
                    }
                )
            }
        }

    /**
     * Yields null when the request throws, the response is not successful, or the body cannot be
     * decoded; the body is read even for unsuccessful responses.
     */
    private fun decodeTexture(id: String, quality: Quality, textureType: TextureType): Bitmap? {
        val response = try {
            tileSource.getTexture(id, quality, textureType)
        } catch (e: Exception) {
            Log.e(
                ArFragmentOpenGl.TAG,
                "Could not load remote texture for tile $id/${quality.level}\n${e.message}"
            )
            null
        }
        val rawData: ByteArray? = response?.body()?.bytes()
        val bitmap = rawData?.run {
            BitmapFactory.decodeByteArray(
                this,
                0,
                this.size,
                BitmapOptionsBuilder().preferredConfig(Bitmap.Config.ARGB_8888).build()
            )
        }
        return if (response?.isSuccessful == true && bitmap != null) bitmap
        else {
            if (response != null)
                Log.e(
                    ArFragmentOpenGl.TAG,
                    "Unsuccessful texture request ${response.raw().request.url}"
                )
            null
        }
    }

    /**
     * Builds one texture array for a group: each id becomes a layer of width * height * 4 RGBA
     * bytes. The size of the first decoded bitmap sets every layer, and the result is null when no
     * bitmap decodes at all.
     */
    suspend fun loadTileGroupTexture(
        tileGroup: QualityObjectMesh,
        textureType: TextureType,
        localOnly: Boolean,
    ): TextureData? {
        val quality = tileGroup.quality
        var textureData: ByteBuffer? = null
        var textureWidth = 0
        var textureHeight = 0
        var bitmaps = MutableList<Bitmap?>(tileGroup.objectIds.size) { null }
        coroutineScope {
            // Remote textures are skipped when there is no quality, when only local data is
            // allowed, or when Quality.useLocalTexture says so.
            if (quality == null || localOnly || Quality.useLocalTexture(quality)) {
                bitmaps = decodeTextures(tileGroup.objectIds, textureType)
                return@coroutineScope
            }
            // One IO coroutine per id writes only its own index, and every job is joined before
            // the list is checked.
            tileGroup.objectIds.mapIndexed { index, id ->
                launch(Dispatchers.IO) {
                    bitmaps[index] = decodeTexture(id, quality, textureType)
                }
            }.forEach { it.join() }
            //fall back to the local textures of the whole group if any remote texture is missing
            if (bitmaps.any { it == null }) {
                Log.d(
                    ArFragmentOpenGl.TAG,
                    "Will fall back to local texture for partition with quality ${tileGroup.quality}"
                )
                // Partly downloaded sets are dropped and recycled, so a group never mixes remote
                // and local textures.
                bitmaps.forEach { bitmap ->
                    bitmap?.recycle()
                }
                bitmaps = decodeTextures(tileGroup.objectIds, textureType)
            }
        }
        bitmaps.forEachIndexed { index, bitmap ->
            if (bitmap == null) {
                // A missing texture becomes a layer of 0xCC bytes so later layers keep their
                // offsets; before the buffer exists, the padding is written once it is allocated.
                if (textureData != null) textureData!!.put(
                    ByteArray(textureWidth * textureHeight.times(4)).apply { fill(0xCC.toByte()) })
            } else {
                if (textureData == null) {
                    textureWidth = bitmap.width
                    textureHeight = bitmap.height
                }
                if (textureData == null) textureData = ByteBuffer.allocate(
                    textureWidth * textureHeight * 4 * tileGroup.objectIds.size
                ).apply {
                    // Pads the leading missing layers: with 3 ids at 256 x 256, a first bitmap at
                    // index 1 gets 262,144 filler bytes before it in a 786,432-byte buffer.
                    if (index > 0) put(
                        ByteArray(textureWidth * textureHeight * 4 * index).apply { fill(0xCC.toByte()) }
                    )
                }
                textureData?.run {
                    // Up to API 28 the pixels go through a temporary buffer and are then put into
                    // the shared one. On newer releases copyPixelsToBuffer writes in place and
                    // advances the position itself.
                    val useTemporarySourceBuffer = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                    val sourceBuffer =
                        if (useTemporarySourceBuffer) ByteBuffer.allocate(bitmap.width * bitmap.height * 4)
                        else this
                    bitmap.copyPixelsToBuffer(sourceBuffer)
                    if (useTemporarySourceBuffer) {
                        sourceBuffer.rewind()
                        put(sourceBuffer)
                    }
                    // Each bitmap is recycled once its pixels are copied, so the returned bitmap
                    // list must not be reused.
                    bitmap.recycle()
                }
            }
        }
        return textureData?.run {
            // The rewind lets readers start at the first layer, since the writes left the position
            // at the end.
            rewind()
            TextureData(
                textureData!!,
                textureWidth,
                textureHeight,
                tileGroup.objectIds.size,
                GLES30.GL_RGBA,
                GLES30.GL_RGBA8,
                GLES30.GL_UNSIGNED_BYTE,
                tileGroup.objectIds
            )
        }
    }

    /**
     * Each launch is joined at once, so the groups load one after another and add(index) appends
     * in order. A group reached after cancellation gets a null entry.
     */
    suspend fun loadTileGroupTextures(
        tileGroups: List<QualityObjectMesh>,
        textureType: TextureType,
        localOnly: Boolean,
    ): List<TextureData?> = coroutineScope {
        mutableListOf<TextureData?>().apply {
            tileGroups.indices.forEach { index ->
                launch {
                    val textureData = if (!isActive) null else loadTileGroupTexture(
                        tileGroups[index],
                        textureType,
                        localOnly
                    )
                    add(index, textureData)
                }.join()
            }
        }
    }

    /**
     * Creates highResDir/<version>/<quality> for every quality, using the version text the service
     * returns. An exception stops the loop, so the remaining qualities are skipped.
     */
    fun loadTileVersions() {
        try {
            for (quality in Quality.values()) {
                val response = tileSource.getVersion(quality)
                if (response.isSuccessful) {
                    response.body()?.let { body ->
                        val reader = body.charStream()
                        // The text ends in a line break, which is no part of the directory name.
                        val version = reader.readText().trim()
                        reader.close()
                        val versionDir = File(
                            highResDir + File.separator + version + File.separator + quality.dirName
                        )
                        if (!versionDir.exists())
                            versionDir.mkdirs()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(ArFragmentOpenGl.TAG, "Versions could not be loaded", e)
        }
    }

    /**
     * Returns an empty flow when storage or heap is short, and null when the position is still in
     * the same tile as the previous one. Otherwise it streams the tiles within five rings of the
     * previous and current tiles.
     */
    suspend fun loadHighResTiles(
        eastLv95: Float,
        northLv95: Float,
        semaphorePermits: Int,
        prevEastLv95: Float?,
        prevNorthLv95: Float?,
    ): Flow<TilePath>? {
        if (!hasEnoughStorage())
            return channelFlow { }
        if (frameCounter == 0)
            trimCache()
        frameCounter = (frameCounter + 1) % 4
        val capturePoint = Point(eastLv95.toInt(), northLv95.toInt())
        val tileCoordinates = linkedSetOf<Point>()

        tileOrigin(eastLv95, northLv95).let { tileOriginCenter ->
            if (prevEastLv95 != null && prevNorthLv95 != null) {
                val prevTileOrigin = tileOrigin(prevEastLv95, prevNorthLv95)
                //skip if we are still in the same tile
                if (tileOriginCenter == prevTileOrigin) return null
                //add the tiles around the previous position as well
                tileCoordinates.addAll(collectTilesAround(
                    prevTileOrigin,
                    maxTilesPerGroup
                ))
            }
            tileCoordinates.addAll(collectTilesAround(tileOriginCenter, maxTilesPerGroup))
        }

        return channelFlow {
            // Version directory names are read as integers and sorted so the largest, treated as
            // newest, comes first; the rest serve as fallbacks.
            val tileAgeDirs = (File(highResDir).list() ?: emptyArray()).map { it.toInt() }.sortedDescending()
            if (tileAgeDirs.isEmpty())
                return@channelFlow
            val oldVersionTileAgeDirs = tileAgeDirs.subList(1, tileAgeDirs.size)
            // Bounds how many tiles are checked or downloaded at once across the IO coroutines.
            val semaphore = Semaphore(semaphorePermits)
            if (!isActive) return@channelFlow
            tileCoordinates.forEach { tileCoordinate ->
                launch(Dispatchers.IO) {
                    if (!isActive) return@launch
                    semaphore.withPermit {
                        if (!isActive) return@launch
                        val tileDirName = tileName(tileCoordinate.x, tileCoordinate.y)
                        val tileModelFileName = tileDirName + modelExtension
                        // Quality depends on the distance to the tile centre, its origin plus
                        // 2,500 on each axis; a capture point inside the tile gets ULTRA.
                        val tileQuality =
                            qualityFor(
                                capturePoint,
                                tileCoordinate.run {
                                    Point(
                                        x + TILE_SIZE / 2,
                                        y + TILE_SIZE / 2
                                    )
                                }
                            )
                        val latestVersionTileAge = tileAgeDirs[0]
                        val tileDirPath =
                            highResDir + File.separator + latestVersionTileAge + File.separator + tileQuality.dirName
                        val existingTileModels = File(tileDirPath).list() ?: emptyArray()
                        val modelTilePath =
                            tileDirPath + File.separator + tileModelFileName
                        when {
                            tileModelFileName in existingTileModels ->
                                send(
                                    TilePath(
                                        tileCoordinate.x,
                                        tileCoordinate.y,
                                        modelTilePath,
                                        tileDirName,
                                        false,
                                        tileQuality
                                    )
                                )
                            else -> try {
                                // A failed write, a thrown request, or an unsuccessful response
                                // all end in the catch below, which looks for the same mesh in
                                // older versions.
                                val response = tileSource.getMesh(tileDirName, tileQuality)
                                if (!isActive) return@launch
                                if (response.isSuccessful)
                                    response.body()?.run {
                                        File(modelTilePath).writeBytes(bytes())
                                        // After a new copy is stored, one older copy of the same
                                        // mesh at this quality is removed.
                                        deleteOldVersions(
                                            oldVersionTileAgeDirs,
                                            tileQuality,
                                            tileModelFileName
                                        )
                                        send(
                                            TilePath(
                                                tileCoordinate.x,
                                                tileCoordinate.y,
                                                modelTilePath,
                                                tileDirName,
                                                false,
                                                tileQuality
                                            )
                                        )
                                    }
                                else throw IllegalArgumentException()

                            } catch (e: Exception) {
                                //fall back to an older version of the tile
                                for (oldVersionTileTimestamp in oldVersionTileAgeDirs) {
                                    val oldVersionTileDirPath =
                                        highResDir + File.separator + oldVersionTileTimestamp + File.separator + tileQuality.dirName
                                    if (tileModelFileName !in (File(oldVersionTileDirPath).list()
                                            ?: emptyArray())
                                    ) continue
                                    send(
                                        TilePath(
                                            tileCoordinate.x,
                                            tileCoordinate.y,
                                            oldVersionTileDirPath + File.separator + tileModelFileName,
                                            tileDirName,
                                            false,
                                            tileQuality
                                        )
                                    )
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the older versions newest first and acts only on the first one that holds the file: if
     * it is the last file there, the whole quality folder is removed; otherwise just that file.
     */
    private fun deleteOldVersions(
        oldHighResFileVersions: List<Int>,
        quality: Quality,
        highResFileName: String,
    ) {
        for (tileVersionDirName in oldHighResFileVersions) {
            val tileVersionDirPath =
                highResDir + File.separator + tileVersionDirName + File.separator + quality.dirName
            val tileVersionDirContents = File(tileVersionDirPath).list() ?: emptyArray()
            if (highResFileName !in tileVersionDirContents) continue
            if (tileVersionDirContents.size == 1) {
                //delete previous version dir if that was the last tile of that quality to delete
                File(tileVersionDirPath).deleteRecursively()
                return
            }
            File(tileVersionDirPath + File.separator + highResFileName).delete()
            break
        }
    }

    /**
     * Collects every file under the directory breadth-first and returns them oldest first by
     * last-modified time. A plain file is returned on its own, and a missing path gives an empty
     * list.
     */
    private fun listFilesByAge(highResPathname: String): List<File> {
        val directoryFile = File(highResPathname)
        if (!directoryFile.exists()) return emptyList()
        if (!directoryFile.isDirectory)
            return listOf(directoryFile)
        val files = mutableListOf<File>()
        val lastModified = mutableListOf<Long>()
        val queue = ArrayList<File>().apply { add(directoryFile) }
        var file: File
        while (queue.isNotEmpty()) {
            file = queue.removeAt(0)
            // The if has an empty body; the let inside its condition does the work of recording
            // files and queueing subfolders.
            if (file.exists() && (file.listFiles().let {
                    if (it != null && it.isNotEmpty())
                        it.forEach { childFile ->
                            if (childFile.exists()) {
                                if (childFile.isFile) {
                                    files += childFile
                                    lastModified += childFile.lastModified()
                                } else if (childFile.isDirectory)
                                    queue.add(childFile)
                            }
                        }
                    true
                }));
        }
        // The indexes pair each file with the timestamp recorded when it was found, so sorting
        // uses that value and not a fresh read.
        return files.withIndex().sortedBy { lastModified[it.index] }.map { it.value }
    }

    /**
     * Sums length() of every entry under the directory breadth-first, folders included. A missing
     * path counts as 0, and a plain file counts as its own length.
     */
    private fun directorySize(highResPathname: String): Long {
        val directoryFile = File(highResPathname)
        if (!directoryFile.exists()) return 0
        if (!directoryFile.isDirectory)
            return directoryFile.length()
        var length: Long = 0
        val queue = ArrayList<File>().apply { add(directoryFile) }
        var file: File
        while (queue.isNotEmpty()) {
            file = queue.removeAt(0)
            if (file.exists() && (file.listFiles().let {
                    if (it != null && it.isNotEmpty())
                        it.forEach { childFile ->
                            length += childFile.length()
                            if (childFile.isDirectory)
                                queue.add(childFile)
                        }
                    true
                }));
        }
        return length
    }
}
