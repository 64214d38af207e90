/*
 * Samples terrain height from obj tile meshes and merges many obj tiles into combined index,
 * position, normal and texture-coordinate buffers. interpolateHeight finds the triangle whose x/z
 * footprint contains a point, using barycentricCoords and signedArea, and blends that triangle's
 * three Y values. The merge path groups tiles by quality and packs them into batches bounded by
 * vertex and object limits. Within a batch, buildMesh shifts each tile's indices past the vertices
 * already written, so the whole batch shares one index space. The parallel variant runs that merge
 * per partition under a semaphore and emits each result tagged with its partition index.
 */
package app.ar.math

import android.content.Context
import android.graphics.PointF
import android.util.Log
import app.prilania.MeshBuffers
import app.prilania.Quality
import app.prilania.QualityObjectMesh
import app.prilania.TileObj
import app.prilania.TilePath
import de.javagl.obj.ObjData
import de.javagl.obj.ReadableObj
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Semaphore
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

object ObjUtil {

    private val TAG = ObjUtil::class.java.canonicalName

    /**
     * Interpolates the height (Y value) of an obj model at given LV95 easting and northing coordinates.
     */
    fun interpolateHeight(obj: ReadableObj, eastLv95: Float, northLv95: Float): Float {
        // Three indices per face, so faces must be triangles; index k addresses vertices[3k..3k+2]
        // in the flat xyz array.
        val faceIndices = ObjData.getFaceVertexIndicesArray(obj, 3)
        val vertices = ObjData.getVerticesArray(obj)
        // Northing is negated so the point lines up with the model's z axis: vertex x is compared
        // with east and vertex z with -north.
        val pos = PointF(eastLv95, -northLv95)

        val traverseSteps = 3
        // Returned unchanged when no triangle contains the point; Float.MIN_VALUE is the smallest
        // positive float.
        var result = Float.MIN_VALUE

        // The range includes faceIndices.size, so the final pass collects no indices and is
        // skipped by the isNotEmpty check.
        for (i in 0..faceIndices.size step traverseSteps) {
            val triangle = arrayOfNulls<FloatArray>(traverseSteps)
            for (x in i until (i + 3)) {
                if (x < faceIndices.size) {
                    val index = faceIndices[x]
                    val s = 3 * index
                    val arr = vertices.sliceArray(s..(s + 2))
                    triangle[x - i] = arr
                }
            }

            val tri = triangle.filterNotNull()
            if (tri.isNotEmpty()) {
                // Calculate height only interpolating 2D coordinates (x = tri(a, 0), y = pos) and
                // 3D coordinates (x = tri(b, 0), y h(tri(b, 1)), z = tri(b, 2)).
                val a = PointF(tri[0][0], tri[0][2])
                val b = PointF(tri[1][0], tri[1][2])
                val c = PointF(tri[2][0], tri[2][2])
                val bcOffsets = barycentricCoords(pos, a, b, c)
                val d1 = bcOffsets.first
                val d2 = bcOffsets.second
                val d3 = bcOffsets.third

                if (tri.size != 3) continue
                // The point lies inside or on an edge only when all three weights are at least
                // zero. Triangles with duplicated corners are rejected because their area is zero,
                // so their weights come from a division by zero.
                if (!allWeightsNonNegative(d1, d2, d3) || a == b || b == c || a == c) continue
                // Returns at the first containing triangle, so for a point on a shared edge the
                // face listed earlier in the obj wins.
                result = (d1 * tri[0][1]) + (d2 * tri[1][1]) + (d3 * tri[2][1])
                return result
            }
        }

        return result
    }

    /**
     * Barycentric coordinates of a point with respect to a triangle.
     */
    fun barycentricCoords(
        pt: PointF,
        v1: PointF,
        v2: PointF,
        v3: PointF
    ): Triple<Float, Float, Float> {
        // Example: v1=(0,0), v2=(1,0), v3=(0,1), pt=(0.25,0.25) gives area 1, then distance1 = 0.5
        // and distance2 = 0.25, so distance3 = 0.25, and the closest corner v1 gets the largest
        // weight.
        val area = signedArea(v1, v2, v3)
        val distance1 = signedArea(pt, v2, v3) / area
        val distance2 = signedArea(pt, v3, v1) / area
        // Derived from the other two so the three weights always sum to 1.
        val distance3 = 1 - distance1 - distance2
        return Triple(distance1, distance2, distance3)
    }

    fun allWeightsNonNegative(weight1: Float, weight2: Float, weight3: Float): Boolean {
        return !(weight1 < 0f || weight2 < 0f || weight3 < 0f)
    }

    /**
     * Calculates twice the signed area of a 2-dimensional triangle.
     */
    fun signedArea(p1: PointF, p2: PointF, p3: PointF): Float {
        // The sign depends on the winding of the three points; it cancels in the ratios taken by
        // barycentricCoords.
        return (p2.y - p3.y) * (p1.x - p3.x) + (p3.x - p2.x) * (p1.y - p3.y)
    }

    suspend fun loadAndMergeSingleNormalTileObjs(
        context: Context,
        tiles: Collection<TilePath>,
        maxVertexCount: Int,
        maxObjectCount: Int
    ): List<QualityObjectMesh> {
        val meshes = mutableListOf<QualityObjectMesh>()

        // A null quality is a valid key. HashMap iteration merges the groups in no fixed order,
        // while tiles keep their input order within a group.
        val tilesByQuality = HashMap<Quality?, ArrayList<TilePath>>()
        for (tile in tiles) {
            if (!tilesByQuality.containsKey(tile.quality)) {
                tilesByQuality[tile.quality] = ArrayList()
            }
            tilesByQuality[tile.quality]?.add(tile)
        }

        tilesByQuality.forEach { (quality, group) ->
            var objFiles = ArrayList<TileObj>()
            var indexCount = 0
            var attributeCount = 0
            var vertexCount = 0

            // Must run before the counters are increased for the next tile, because the buffers
            // are sized from the counters of the tiles already in objFiles.
            fun flush() {
                val indexBuffer = ShortBuffer.allocate(indexCount)
                val vertexBuffer = FloatBuffer.allocate(attributeCount)
                val normalBuffer = FloatBuffer.allocate(attributeCount)
                val textureCoordBuffer = FloatBuffer.allocate(attributeCount)
                val objFileNames = Array(objFiles.size) { "" }

                // Counts the vertices already copied into this batch; each tile's indices are
                // shifted by it.
                var vertexIndexOffset = 0
                objFiles.forEachIndexed { objIndex, meshWrapper ->
                    val renderModel = buildMesh(meshWrapper.obj, vertexIndexOffset)
                    val vertices = renderModel.vertexCount / 3
                    val normals = renderModel.normalCount / 3
                    val texCoords = renderModel.textureCoordCount / 2
                    // A mismatch is only logged; the tile's data is still copied.
                    if (vertices != normals || texCoords > 0 && texCoords != vertices) {
                        Log.e(
                            TAG, "Obj file doesn't have an equal number of " +
                                    "vertices ($vertices)/normals ($normals)/texCoords ($texCoords) defined!"
                        )
                    }

                    indexBuffer.put(renderModel.indexBuffer)
                    vertexBuffer.put(renderModel.vertexBuffer)
                    normalBuffer.put(renderModel.normalBuffer)

                    // Enrich texture buffer with object id.
                    val texCoordBuffer = renderModel.textureCoordBuffer
                    // Each (u,v) pair becomes (u,v,objIndex), tagging every vertex with its tile's
                    // slot in objFileNames. The output was sized at three floats per vertex to
                    // hold this.
                    while (texCoordBuffer.hasRemaining()) {
                        textureCoordBuffer.put(texCoordBuffer.get())
                        textureCoordBuffer.put(texCoordBuffer.get())
                        textureCoordBuffer.put(objIndex.toFloat())
                    }

                    objFileNames[objIndex] = meshWrapper.id
                    vertexIndexOffset += vertices
                }

                // Rewound so readers start at the beginning after the relative puts.
                indexBuffer.rewind()
                vertexBuffer.rewind()
                normalBuffer.rewind()
                textureCoordBuffer.rewind()

                meshes.add(
                    QualityObjectMesh(
                        indexBuffer,
                        vertexBuffer,
                        normalBuffer,
                        textureCoordBuffer,
                        objFileNames,
                        quality
                    )
                )

                // Reset the collected objects and counters for the following iterations.
                objFiles = ArrayList()
                indexCount = 0
                attributeCount = 0
                vertexCount = 0
            }

            group.forEachIndexed { index, tile ->
                val tileFile = TileObj.load(context, tile)
                with(tileFile.obj) {
                    val meshVertexCount = numVertices
                    // A single tile over the limit can never fit any batch, so the whole merge
                    // fails.
                    if (meshVertexCount >= maxVertexCount) {
                        // Tile file has more vertices than allowed at all. Break whole process (throw exception).
                        throw IllegalStateException(
                            "Single mesh is to big for limit" +
                                    " of $maxVertexCount! ($meshVertexCount Vertices)"
                        )
                    }

                    val isLast = index == group.lastIndex
                    val objLimitReached = objFiles.size >= maxObjectCount
                    // Keeps each batch strictly below the limit after adding, so with the default
                    // limit of 65533 every merged index fits in an unsigned 16-bit value.
                    val indexLimitReached = vertexCount + meshVertexCount >= maxVertexCount
                    // Flushes before adding, so the current tile starts the next batch. Example
                    // with three small tiles: the first two are flushed when the third arrives,
                    // and the third becomes its own mesh in the final flush.
                    if (objLimitReached || indexLimitReached || isLast && objFiles.size > 0) {
                        flush()
                    }

                    // numFaces*3 counts indices for triangulated faces, matching what buildMesh
                    // reads.
                    indexCount += numFaces * 3
                    attributeCount += meshVertexCount * 3
                    vertexCount += meshVertexCount
                    objFiles.add(tileFile)
                }
            }

            // Emits the tiles still pending after the last one of the group.
            if (objFiles.size > 0) flush()
        }

        return meshes
    }

    suspend fun loadAndMergeSingleNormalTileObjsParallel(
        context: Context,
        tiles: Array<out List<TilePath>>,
        partitionOrderMap: IntArray,
        maxParallelCor: Int,
        maxVertexCount: Int = REPLACEMENT_CHAR,
        maxObjectCount: Int = Int.MAX_VALUE
    ): Flow<IndexedValue<List<QualityObjectMesh>>> {
        // Caps how many partitions are merged at the same time.
        val semaphore = Semaphore(maxParallelCor)
        // channelFlow is cold: partitions load only once the returned flow is collected, and the
        // flow completes after every launched coroutine finishes.
        val flow = channelFlow {
            partitionOrderMap.forEach { currentIndex ->
                launch() {
                    // Skips the work when the flow's scope was cancelled before this coroutine
                    // started.
                    if (!isActive) return@launch
                    // At most maxParallelCor merges hold a permit at once; the others wait here.
                    semaphore.acquire()
                    val currentObjectsToBundle = tiles[currentIndex]
                    val result = loadAndMergeSingleNormalTileObjs(
                        context,
                        currentObjectsToBundle,
                        maxVertexCount,
                        maxObjectCount
                    )
                    // Results arrive in completion order, so each carries its partition index.
                    // send waits while the channel's buffer is full.
                    send(IndexedValue(currentIndex, result))
                    semaphore.release()
                }
            }
        }
        return flow
    }

    /**
     * Builds the mesh buffers of an obj file and offsets its vertex indices by [vertexIndexBase].
     * The obj file is expected to have triangulated faces!
     */
    fun buildMesh(obj: ReadableObj, vertexIndexBase: Int): MeshBuffers {
        // Position, normal and texture buffers are passed through unchanged; only the indices are
        // rewritten.
        val vertices = ObjData.getVertices(obj)
        val normals = ObjData.getNormals(obj)
        val texCoords = ObjData.getTexCoords(obj, 2)
        val bVertexIndices = ObjData.getFaceVertexIndices(obj, 3)

        // Convert indices to shorts and transform vertexIndex according to offset:
        //
        // vertexIndexBase = 9
        //
        //                  Obj-Files                                Result
        //     Vertices      Faces     vertex Indices       Vertices      Faces      vertex Indices
        //     ---------    --------    -------------       ---------    ---------   --------------
        //      <Pos0>        n0/0/0    0,1,2                <Pos0>       n0/0/0     9,10,11
        //      <Pos1>        n1/1/1    3,4,5                <Pos1>       n1/1/1     12,13,14
        //      <Pos2>        n2/2/2    6,7,8                <Pos2>       n2/2/2     15,16,17
        //      <Pos3>        n0/0/0    0,1,2   ------>      <Pos3>       n0/0/0     9,10,11
        //      <Pos4>        n1/1/1    3,4,5                <Pos4>       n1/1/1     12,13,14
        //      <Pos5>        n2/2/2    6,7,8                <Pos5>       n2/2/2     15,16,17
        //
        val indexBuffer = ByteBuffer.allocateDirect(2 * bVertexIndices.limit())
            .order(ByteOrder.nativeOrder())
            .asShortBuffer()
        // Two bytes per index in native byte order. toShort keeps the low 16 bits, so an index
        // above 32767 becomes a negative short with the same unsigned bit pattern.
        while (bVertexIndices.hasRemaining()) {
            val tmp = (bVertexIndices.get() + vertexIndexBase).toShort()
            indexBuffer.put(tmp)
        }

        // Rewound so the caller's bulk put copies from the first index.
        indexBuffer.rewind()

        return MeshBuffers(
            indexBuffer,
            vertices,
            normals,
            texCoords
        )
    }

    /**
     * Default maxVertexCount, equal to 65533; it is set when the object initializes, before any
     * method can read it.
     */
    private val REPLACEMENT_CHAR = 0xffff - 2
}
