/*
 * Divides the LV95 bounds from ArTileLoaderUtil into a 12-by-6 grid of partitions, sorts tile
 * paths into those partitions, and streams each merged partition model with its textures, nearest
 * partition first. loadInitialTiles fetches low-res paths for a position and orders all 72
 * partitions by distance. loadHighResTiles starts from the cached tilesByKey map, overlays the
 * high-res paths returned by the repository, and loads only the partitions those paths fall in.
 * tilesByKey is shared state: fetchTilesByKey and loadHighResTiles replace it, and findTile reads
 * it. A partition index is row * 12 + col, with rows counted north from MIN_NORTH.
 */
package app.ar.math

import android.content.Context
import app.prilania.TextureType
import app.prilania.TileData
import app.prilania.TileObj
import app.prilania.TilePath
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import kotlin.math.sqrt
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.isActive

/**
 * 에셋의 LV95 좌표계 표준 타일 2D 배열을 활용하여 타일 파트 모델을 불러오는 관리자
 */
class TileManager(private val context: Context) {
    private val repository: ArTileLoaderUtil = ArTileLoaderUtil.getInstance(context)
    /**
     * The division by 12 is integer division, so any remainder of the span is dropped. tileIndexAt
     * divides Int offsets by these values and returns Int, which requires them to be Int.
     */
    private val tileWidth = (ArTileLoaderUtil.MAX_EAST - ArTileLoaderUtil.MIN_EAST) / 12 // 동서 길이 / 12
    private val tileHeight = (ArTileLoaderUtil.MAX_NORTH - ArTileLoaderUtil.MIN_NORTH) / 6 // 남북 길이 / 6

    /**
     * These must match the 12 and 6 divisors of tileWidth and tileHeight. Together they give the
     * 72 slots of the partition array.
     */
    companion object {
        private const val TILES_PER_ROW = 12
        private const val TILES_PER_COL = 6
    }

    /** 현재 발견한 타일 목록 (타일 ID → TilePath) */
    private var tilesByKey: Map<String, TilePath>? = null

    /**
     * The progress value is loaded partitions divided by the partition total, so it rises to 1 at
     * the last result.
     */
    data class TilePartitionDataWithProgress(
        val tilePartitionObjectData: TileData,
        val loadingProgress: Float
    )

    /** (위치 + 방향) 기준으로 필요한 타일 목록을 로딩 */
    suspend fun loadHighResTiles(
        eastLv95: Float,
        northLv95: Float,
        textureType: TextureType,
        prevEastLv95: Float?,
        prevNorthLv95: Float?,
    ): Flow<TilePartitionDataWithProgress?>? {
        repository.loadTileVersions()

        /**
         * The cached map is copied so that high-res entries can overwrite low-res entries with the
         * same id. When there is no cache, fetchTilesByKey also sets tilesByKey.
         */
        val newTilesByKey =
            tilesByKey?.toMutableMap() ?: fetchTilesByKey(eastLv95, northLv95).toMutableMap()

        /**
         * This set keeps only the partitions that received at least one high-res path. Duplicate
         * indices collapse, so its size is the count of distinct partitions.
         */
        val validPartitionIndices = mutableSetOf<Int>()

        val highFlow =
            repository.loadHighResTiles(
                eastLv95,
                northLv95,
                16,
                prevEastLv95,
                prevNorthLv95
            )
        if (highFlow == null) {
            // 위치를 판단하여 고해상도 타일을 불러와도 되는 위치가 아닌경우 Null 반환
            return null
        } else {
            val tilePathList = ArrayList<TilePath>()
            val toListResult = highFlow!!.toList(tilePathList)
            if (toListResult == null) {
                return null
            } else {
                // Each high-res path replaces the entry with the same id and marks its partition
                // for reloading.
                for (tilePath in toListResult!!) {
                    newTilesByKey[tilePath.id] = tilePath
                    validPartitionIndices.add(tileIndexOf(tilePath))
                }
            }
        }

        /**
         * If the coroutine was cancelled while the paths were collected, the method returns before
         * publishing the map. tilesByKey then keeps its previous contents.
         */
        if (!currentCoroutineContext().isActive) return null

        tilesByKey = newTilesByKey

        val partitionCount = validPartitionIndices.size
        /**
         * The groups hold every tile, both low and high res, but only the partitions in
         * validPartitionIndices are passed on for loading.
         */
        val partitions = groupByPartition(newTilesByKey.values)

        val partitionIndices = IntArray(partitionCount) { i -> validPartitionIndices.elementAt(i) }
        val sortedIndices = sortByDistance(eastLv95, northLv95, partitionIndices)
        val loadedCount = AtomicInteger(0)

        /**
         * Results that arrive after cancellation map to null instead of TileData. For example,
         * with 3 partitions the results report progress 1/3, 2/3 and 1.
         */
        return ObjUtil
            .loadAndMergeSingleNormalTileObjsParallel(
                context,
                partitions,
                sortedIndices,
                6,
                maxObjectCount = 256,
            )
            .map { (partitionIndex, partitionTiles) ->
                if (!currentCoroutineContext().isActive) {
                    null
                } else {
                    val textureMap = repository.loadTileGroupTextures(partitionTiles, textureType, false)
                    val loadingProgress =
                        loadedCount.incrementAndGet().toFloat() / partitionCount
                    val tilePartitionData = TileData(
                        partitionIndex,
                        partitionTiles,
                        textureMap
                    )
                    TilePartitionDataWithProgress(tilePartitionData, loadingProgress)
                }

            }
            .cancellable()
    }

    /** 위치 + 방향 기준으로 필요한 타일 목록을 로딩 */
    suspend fun loadInitialTiles(
        eastLv95: Float,
        northLv95: Float,
        textureType: TextureType
    ): Flow<TilePartitionDataWithProgress> {
        // This call replaces tilesByKey with the low-res tiles at this position.
        val newTilesByKey = fetchTilesByKey(eastLv95, northLv95)
        val partitions = groupByPartition(newTilesByKey.values)
        val partitionCount = TILES_PER_COL * TILES_PER_ROW

        // All 72 partitions are queued, so progress is always measured against 72.
        val partitionIndices2 = IntArray(72) { i -> i + 0 }
        val sortedIndices = sortByDistance(eastLv95, northLv95, partitionIndices2)
        val loadedCount = AtomicInteger(0)
        return ObjUtil
            .loadAndMergeSingleNormalTileObjsParallel(
                context,
                partitions,
                sortedIndices,
                4,
                maxObjectCount = 256,
            )
            .map { (partitionIndex, partitionTiles) ->
                val textureMap = repository.loadTileGroupTextures(partitionTiles, textureType, true)
                val loadingProgress =
                    loadedCount.incrementAndGet().toFloat() / partitionCount.toFloat()
                val tilePartitionData = TileData(
                    partitionIndex,
                    partitionTiles,
                    textureMap
                )
                TilePartitionDataWithProgress(tilePartitionData, loadingProgress)
            }
    }

    /**
     * toMap keeps the last path when ids repeat. The result is also stored in tilesByKey as a side
     * effect.
     */
    fun fetchTilesByKey(
        eastLv95: Float,
        northLv95: Float
    ): Map<String, TilePath> {

        val tiles = repository.lowResTilesAt(eastLv95, northLv95)

        tilesByKey = tiles.map { it.id to it }.toMap()
        return tilesByKey!!
    }


    /** 위치 기준 가장 가까운 타일
     * @param eastLv95 동쪽 좌표
     * @param northLv95 북쪽 좌표
     */
    suspend fun findTile(eastLv95: Float, northLv95: Float): TileObj? {
        // The exact tile name is looked up in the cached map first. The repository's low-res
        // lookup is tried next, and null is returned when both miss.
        val tileKey = repository.tileNameAt(eastLv95, northLv95)
        val tilePath = tilesByKey?.get(tileKey)
        if (tilePath != null) {
            return TileObj.load(context, tilePath)
        }

        val fallback = repository.findLowResModel(eastLv95, northLv95)
        if (fallback != null) {
            return TileObj.load(context, fallback)
        }
        return null
    }

    /**
     * The comparator ranks by each element's original array position. The distances array must
     * therefore be in the same order as partitionIndices. sortedWith is stable, so equal distances
     * keep their input order.
     */
    private class DistanceComparator(private val distances: DoubleArray) :
        Comparator<IndexedValue<Int>> {
        override fun compare(o1: IndexedValue<Int>, o2: IndexedValue<Int>): Int {
            val d1 = distances[o1.index]
            val d2 = distances[o2.index]
            return d1.compareTo(d2)
        }
    }

    /**
     * A partition's column is index % 12 and its row is index / 12. Index 13 gives col 1 and row
     * 1, so its center is at MIN_EAST + 1.5 * tileWidth and MIN_NORTH + 1.5 * tileHeight.
     */
    fun sortByDistance(posEast: Float, posNorth: Float, partitionIndices: IntArray): IntArray {
        val w = tileWidth / 2
        val h = tileHeight / 2
        val distances = DoubleArray(partitionIndices.size) { i ->
            val centerX =
                (partitionIndices[i] % TILES_PER_ROW) * tileWidth + w + ArTileLoaderUtil.MIN_EAST
            val centerY =
                (partitionIndices[i] / TILES_PER_ROW) * tileHeight + h + ArTileLoaderUtil.MIN_NORTH
            sqrt((posEast - centerX).toDouble().pow(2) + (posNorth - centerY).toDouble().pow(2))
        }
        return partitionIndices
            .withIndex()
            .sortedWith(DistanceComparator(distances))
            .map { it.value }
            .toIntArray()
    }

    /**
     * Coordinates must lie within the MIN and MAX bounds. Otherwise the computed index can fall
     * outside 0..71, and get throws.
     */
    fun groupByPartition(tilePaths: Collection<TilePath>) =
        Array<MutableList<TilePath>>(TILES_PER_COL * TILES_PER_ROW) { arrayListOf() }.apply {
            tilePaths.forEach {
                val col = ((it.eastLv95 - ArTileLoaderUtil.MIN_EAST) / tileWidth).toInt()
                val row = ((it.northLv95 - ArTileLoaderUtil.MIN_NORTH) / tileHeight).toInt()
                val partitionIndex = row * TILES_PER_ROW + col
                get(partitionIndex).add(it)
            }
        }

    /** The AR fragment's names for findTile and tileIndexAt. */
    suspend fun getTileAt(eastLv95: Float, northLv95: Float): TileObj? = findTile(eastLv95, northLv95)

    fun getIndex(eastLv95: Float, northLv95: Float): Int = tileIndexAt(eastLv95, northLv95)

    /**
     * The offset is truncated to Int before dividing. For non-negative offsets this gives the same
     * column as tileIndexOf. For example, with a width of 10000, an east offset of 25000.7 gives
     * column 2.
     */
    fun tileIndexAt(eastLv95: Float, northLv95: Float): Int {
        val col = (eastLv95 - ArTileLoaderUtil.MIN_EAST).toInt() / tileWidth
        val row = (northLv95 - ArTileLoaderUtil.MIN_NORTH).toInt() / tileHeight
        return row * TILES_PER_ROW + col                                    // 0..71
    }

    /**
     * This uses the same formula as groupByPartition, so the indices it returns address the same
     * buckets.
     */
    fun tileIndexOf(tilePath: TilePath): Int {
        val col = ((tilePath.eastLv95 - ArTileLoaderUtil.MIN_EAST) / tileWidth).toInt()
        val row = ((tilePath.northLv95 - ArTileLoaderUtil.MIN_NORTH) / tileHeight).toInt()
        val partitionIndex = row * TILES_PER_ROW + col
        return partitionIndex
    }
}
