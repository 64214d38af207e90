/*
 * Turns a rendered POI label into a flat quad mesh for the AR scene. create takes the bitmap's
 * corners in pixel space and applies the label's own transform and then a density-based scale. It
 * then fills the index, vertex, normal and texture buffers that BitmapMesh is built from.
 */
package app.ar.math

import android.content.res.Resources
import android.graphics.Bitmap
import android.opengl.Matrix
import app.prilania.BitmapMesh
import ch.admin.swisstopo.augmentedreality.util.models.ArPoi
import java.nio.FloatBuffer
import java.nio.ShortBuffer

class PoiLabelMesh(
    val poi: ArPoi,
    bitmap: Bitmap,
    indexBuffer: ShortBuffer,
    vertexBuffer: FloatBuffer,
    normalBuffer: FloatBuffer,
    textureCoordBuffer: FloatBuffer
) : BitmapMesh(bitmap, indexBuffer, vertexBuffer, normalBuffer, textureCoordBuffer) {

    companion object {
        /**
         * Label pixels are divided by REFERENCE_WIDTH times the screen density, so at density 2 a
         * label 1500 pixels wide spans 1 scene unit.
         */
        const val REFERENCE_WIDTH = 750f
        private val displayDensity = Resources.getSystem().displayMetrics.density

        // Scales label pixels down to scene units
        private val SCALE_MATRIX = floatArrayOf(
            1 / (REFERENCE_WIDTH * displayDensity), 0f, 0f, 0f,
            0f, 1 / (REFERENCE_WIDTH * displayDensity), 0f, 0f,
            0f, 0f, 1 / (REFERENCE_WIDTH * displayDensity), 0f,
            0f, 0f, 0f, 1f
        )

        fun create(arPoi: ArPoi, arPoiBitmap: PoiBitmap): PoiLabelMesh {
            val bitmap = arPoiBitmap.bitmap

            // Two triangles, 0-2-1 and 0-3-2, cover the quad spanned by the four corners below.
            val indexBuffer = ShortBuffer.wrap(shortArrayOf(0, 2, 1, 0, 3, 2))

            val h = bitmap.height.toFloat()

            val vertices = listOf(
                floatArrayOf(0f, 0f, 0f, 1f),
                floatArrayOf(0f, h, 0f, 1f),
                floatArrayOf(bitmap.width.toFloat(), bitmap.height.toFloat(), 0f, 1f),
                floatArrayOf(bitmap.width.toFloat(), 0f, 0f, 1f)
            )

            // Three floats per vertex, because w is dropped after the divide; that makes 12 floats
            // for the quad.
            val vertexBuffer = FloatBuffer.allocate(3 * vertices.size)
            var transformedVertex = FloatArray(4)
            val matrix = FloatArray(16)
            vertices.forEach {
                // In the product the label transform acts first and the scale second. With an
                // identity transform and density 2, corner (200, 60) becomes about (0.133, 0.04).
                Matrix.multiplyMM(matrix, 0, SCALE_MATRIX, 0, arPoiBitmap.transform, 0)
                Matrix.multiplyMV(transformedVertex, 0, matrix, 0, it, 0)
                // Divide by the homogeneous w component
                transformedVertex = ArVectorMath.divide(transformedVertex, transformedVertex[3])
                vertexBuffer.put(transformedVertex[0])
                vertexBuffer.put(transformedVertex[1])
                vertexBuffer.put(transformedVertex[2])
            }
            // Moves the position back to zero so readers start at the first vertex.
            vertexBuffer.rewind()

            val normalBuffer = FloatBuffer.wrap(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 1f))

            // Corner (0, 0) gets v = 1 and corner (0, h) gets v = 0, so the bitmap's top row lands
            // at the higher y.
            val textureCoordBuffer = FloatBuffer.wrap(floatArrayOf(0f, 1f, 0f, 0f, 1f, 0f, 1f, 1f))
            return PoiLabelMesh(arPoi, bitmap, indexBuffer, vertexBuffer, normalBuffer, textureCoordBuffer)
        }
    }
}
