package app.ar.render

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLUtils
import app.prilania.TileData
import app.tour.texture.TourTexture
import util.GlHelper

/**
 * Draws the terrain meshes. Each tile partition (TileData.index) holds merged meshes with vertex,
 * normal and texture coordinate buffers; the third texture coordinate selects the layer of the
 * partition's array texture (one layer per tile). A tour line can be laid over the terrain as a
 * second texture covering a rectangle in model coordinates (east, −north).
 * One program per render pass; RenderLayer.order picks it.
 */
class MeshRenderer {

    private class GpuMesh(val buffers: IntArray, val indexCount: Int)

    private val meshes = HashMap<Int, List<GpuMesh>>()
    private val textures = HashMap<Int, List<Int>>()

    private var programs = IntArray(0)
    private var cullModes = IntArray(0)
    private val uniformLocations = ArrayList<Map<String, Int>>()
    private val modelMatrix = FloatArray(16)

    private var tourTextureId = 0
    private val tourBounds = floatArrayOf(0f, 0f, 0f, 0f)

    /** Compiles one program per pass from the given asset shaders; must run on the GL thread. */
    fun createPrograms(
        context: Context,
        vertexShaders: Array<String>,
        fragmentShaders: Array<String>,
        uniformParamsList: List<Collection<UniformParam>>,
        cullModes: IntArray,
    ) {
        programs = IntArray(vertexShaders.size) { i ->
            val vertexShader = GlHelper.loadShader(TAG, context, GLES20.GL_VERTEX_SHADER, vertexShaders[i])
            val fragmentShader = GlHelper.loadShader(TAG, context, GLES20.GL_FRAGMENT_SHADER, fragmentShaders[i])
            val program = GlHelper.linkProgram(TAG, vertexShader, fragmentShader)
            val locations = HashMap<String, Int>()
            uniformParamsList.getOrNull(i)?.forEach { locations[it.name] = GLES20.glGetUniformLocation(program, it.name) }
            uniformLocations.add(locations)
            GlHelper.log(TAG, "Program creation $i")
            program
        }
        this.cullModes = cullModes
    }

    fun setModelMatrix(matrix: FloatArray) {
        System.arraycopy(matrix, 0, modelMatrix, 0, 16)
    }

    /** Uploads the meshes of a partition, replacing what that partition had before. */
    fun loadMeshes(tileData: TileData) {
        meshes.remove(tileData.index)?.forEach { GLES20.glDeleteBuffers(it.buffers.size, it.buffers, 0) }
        meshes[tileData.index] = tileData.objectData.map { mesh ->
            val buffers = IntArray(4)
            GLES20.glGenBuffers(4, buffers, 0)
            mesh.vertexBuffer.rewind()
            mesh.normalBuffer.rewind()
            mesh.textureCoordBuffer.rewind()
            mesh.indexBuffer.rewind()
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0])
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.vertexCount * 4, mesh.vertexBuffer, GLES20.GL_STATIC_DRAW)
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1])
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.normalCount * 4, mesh.normalBuffer, GLES20.GL_STATIC_DRAW)
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2])
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.textureCoordCount * 4, mesh.textureCoordBuffer, GLES20.GL_STATIC_DRAW)
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[3])
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.indexCount * 2, mesh.indexBuffer, GLES20.GL_STATIC_DRAW)
            GpuMesh(buffers, mesh.indexCount)
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
        GlHelper.log(TAG, "Mesh upload ${tileData.index}")
    }

    /** Uploads the array textures of a partition (one layer per tile), replacing older ones. */
    fun loadTextures(tileData: TileData) {
        textures.remove(tileData.index)?.filter { it != 0 }?.let { GLES20.glDeleteTextures(it.size, it.toIntArray(), 0) }
        textures[tileData.index] = tileData.textures.map { texture ->
            if (texture == null) return@map 0
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, ids[0])
            texture.textures.rewind()
            GLES30.glTexImage3D(
                GLES30.GL_TEXTURE_2D_ARRAY, 0, texture.colorInternalFormat,
                texture.textureWidth, texture.textureHeight, texture.numTextures, 0,
                texture.colorFormat, texture.colorType, texture.textures
            )
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D_ARRAY, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D_ARRAY, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D_ARRAY, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D_ARRAY, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            ids[0]
        }
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, 0)
        GlHelper.log(TAG, "Texture upload ${tileData.index}")
    }

    /**
     * Uploads the tour line bitmap. Its rectangle goes into model coordinates: the top-left corner
     * (west, north) minus the scene offsets, north negated.
     */
    fun loadTourTexture(tourTexture: TourTexture, offsetEast: Float, offsetNorth: Float) {
        if (tourTextureId == 0) {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            tourTextureId = ids[0]
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tourTextureId)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, tourTexture.texture, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        tourBounds[0] = (tourTexture.coordinate.east - offsetEast).toFloat()
        tourBounds[1] = -(tourTexture.coordinate.north - offsetNorth).toFloat()
        tourBounds[2] = tourTexture.width.toFloat()
        tourBounds[3] = tourTexture.height.toFloat()
        GlHelper.log(TAG, "Tour texture upload")
    }

    /**
     * Draws all partitions with the program of layer.order. A solid layer only writes depth; the
     * others write colour where the depth is equal or nearer.
     */
    fun draw(modelView: FloatArray, modelViewProjection: FloatArray, uniformParams: Collection<UniformParam>, layer: RenderLayer) {
        val pass = layer.order
        val program = programs.getOrNull(pass) ?: return
        GLES20.glUseProgram(program)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        if (layer.isSolid) {
            GLES20.glDepthFunc(GLES20.GL_LESS)
            GLES20.glDepthMask(true)
            GLES20.glColorMask(false, false, false, false)
        } else {
            GLES20.glDepthFunc(GLES20.GL_LEQUAL)
            GLES20.glDepthMask(false)
            GLES20.glColorMask(true, true, true, true)
        }
        GLES20.glEnable(GLES20.GL_CULL_FACE)
        GLES20.glCullFace(cullModes.getOrElse(pass) { GLES20.GL_BACK })
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_ModelView"), 1, false, modelView, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_ModelViewProjection"), 1, false, modelViewProjection, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_Model"), 1, false, modelMatrix, 0)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Texture"), 0)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_TourTexture"), 1)
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "u_TourBounds"), 1, tourBounds, 0)
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_HasTour"), if (tourTextureId != 0) 1f else 0f)
        val locations = uniformLocations.getOrNull(pass) ?: emptyMap()
        uniformParams.forEach { param -> locations[param.name]?.let { param.apply(it) } }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tourTextureId)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)

        val positionLoc = GLES20.glGetAttribLocation(program, "a_Position")
        val normalLoc = GLES20.glGetAttribLocation(program, "a_Normal")
        val texCoordLoc = GLES20.glGetAttribLocation(program, "a_TexCoord")
        val useTexCoords = layer.attributes.isEmpty() || VertexAttribute.TEXTURE_COORDS in layer.attributes

        meshes.forEach { (index, partitionMeshes) ->
            val partitionTextures = textures[index]
            partitionMeshes.forEachIndexed { i, mesh ->
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, partitionTextures?.getOrNull(i) ?: 0)
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.buffers[0])
                GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, 0)
                GLES20.glEnableVertexAttribArray(positionLoc)
                if (normalLoc >= 0) {
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.buffers[1])
                    GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 0, 0)
                    GLES20.glEnableVertexAttribArray(normalLoc)
                }
                if (texCoordLoc >= 0 && useTexCoords) {
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.buffers[2])
                    GLES20.glVertexAttribPointer(texCoordLoc, 3, GLES20.GL_FLOAT, false, 0, 0)
                    GLES20.glEnableVertexAttribArray(texCoordLoc)
                }
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.buffers[3])
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.indexCount, GLES20.GL_UNSIGNED_SHORT, 0)
            }
        }
        if (positionLoc >= 0) GLES20.glDisableVertexAttribArray(positionLoc)
        if (normalLoc >= 0) GLES20.glDisableVertexAttribArray(normalLoc)
        if (texCoordLoc >= 0) GLES20.glDisableVertexAttribArray(texCoordLoc)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
        GLES20.glDepthMask(true)
        GLES20.glColorMask(true, true, true, true)
        GlHelper.log(TAG, "Mesh draw pass $pass")
    }

    fun release() {
        meshes.values.flatten().forEach { GLES20.glDeleteBuffers(it.buffers.size, it.buffers, 0) }
        meshes.clear()
        textures.values.flatten().filter { it != 0 }.let { if (it.isNotEmpty()) GLES20.glDeleteTextures(it.size, it.toIntArray(), 0) }
        textures.clear()
        if (tourTextureId != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(tourTextureId), 0)
            tourTextureId = 0
        }
        programs.forEach { GLES20.glDeleteProgram(it) }
        programs = IntArray(0)
        uniformLocations.clear()
    }

    companion object {
        private const val TAG = "MeshRenderer"
    }
}
