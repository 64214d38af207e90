package app.ar.render

import android.content.Context
import android.opengl.GLES20
import util.GlHelper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * A sky dome: a half sphere of the given radius around (centerX, 0, centerZ) whose colour runs
 * from the bottom colour at the horizon to the top colour at the zenith (per-vertex colours).
 */
class GradientShape {

    private var program = 0
    private var vertexBuffer: FloatBuffer? = null
    private var colorBuffer: FloatBuffer? = null
    private var indexBuffer: ShortBuffer? = null
    private var indexCount = 0
    private val uniformLocations = HashMap<String, Int>()
    private val modelMatrix = FloatArray(16)

    fun initialize(
        context: Context,
        radius: Float,
        centerX: Float,
        centerZ: Float,
        topColor: FloatArray,
        bottomColor: FloatArray,
        vertexShader: String,
        fragmentShader: String,
        uniformParams: Collection<UniformParam>,
    ) {
        val vertices = ArrayList<Float>()
        val colors = ArrayList<Float>()
        for (ring in 0..RINGS) {
            val elevation = (ring.toFloat() / RINGS) * (PI / 2)
            val y = (radius * sin(elevation)).toFloat()
            val r = (radius * cos(elevation)).toFloat()
            val t = ring.toFloat() / RINGS
            for (segment in 0..SEGMENTS) {
                val azimuth = segment.toFloat() / SEGMENTS * 2 * PI
                vertices += centerX + (r * cos(azimuth)).toFloat()
                vertices += y
                vertices += centerZ + (r * sin(azimuth)).toFloat()
                for (c in 0..3) colors += bottomColor[c] + (topColor[c] - bottomColor[c]) * t
            }
        }
        val indices = ArrayList<Short>()
        val stride = SEGMENTS + 1
        for (ring in 0 until RINGS) {
            for (segment in 0 until SEGMENTS) {
                val a = ring * stride + segment
                val b = a + stride
                indices += a.toShort(); indices += b.toShort(); indices += (a + 1).toShort()
                indices += (a + 1).toShort(); indices += b.toShort(); indices += (b + 1).toShort()
            }
        }
        vertexBuffer = floatBuffer(vertices.toFloatArray())
        colorBuffer = floatBuffer(colors.toFloatArray())
        indexBuffer = ByteBuffer.allocateDirect(indices.size * 2).order(ByteOrder.nativeOrder()).asShortBuffer().apply {
            put(indices.toShortArray()); position(0)
        }
        indexCount = indices.size

        val vs = GlHelper.loadShader(TAG, context, GLES20.GL_VERTEX_SHADER, vertexShader)
        val fs = GlHelper.loadShader(TAG, context, GLES20.GL_FRAGMENT_SHADER, fragmentShader)
        program = GlHelper.linkProgram(TAG, vs, fs)
        uniformParams.forEach { uniformLocations[it.name] = GLES20.glGetUniformLocation(program, it.name) }
        GlHelper.log(TAG, "Skybox creation")
    }

    fun setModelMatrix(matrix: FloatArray) {
        System.arraycopy(matrix, 0, modelMatrix, 0, 16)
    }

    fun draw(modelView: FloatArray, modelViewProjection: FloatArray, uniformParams: Collection<UniformParam>) {
        if (program == 0) return
        GLES20.glUseProgram(program)
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDepthMask(false)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_ModelView"), 1, false, modelView, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_ModelViewProjection"), 1, false, modelViewProjection, 0)
        uniformParams.forEach { param -> uniformLocations[param.name]?.let { param.apply(it) } }
        val positionLoc = GLES20.glGetAttribLocation(program, "a_Position")
        val colorLoc = GLES20.glGetAttribLocation(program, "a_Color")
        vertexBuffer?.position(0)
        colorBuffer?.position(0)
        indexBuffer?.position(0)
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer)
        GLES20.glEnableVertexAttribArray(positionLoc)
        if (colorLoc >= 0) {
            GLES20.glVertexAttribPointer(colorLoc, 4, GLES20.GL_FLOAT, false, 0, colorBuffer)
            GLES20.glEnableVertexAttribArray(colorLoc)
        }
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer)
        GLES20.glDisableVertexAttribArray(positionLoc)
        if (colorLoc >= 0) GLES20.glDisableVertexAttribArray(colorLoc)
        GLES20.glDepthMask(true)
        GlHelper.log(TAG, "Skybox draw")
    }

    fun release() {
        if (program != 0) GLES20.glDeleteProgram(program)
        program = 0
    }

    companion object {
        private const val TAG = "GradientShape"
        private const val RINGS = 16
        private const val SEGMENTS = 32

        private fun floatBuffer(values: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values); position(0)
            }
    }
}
