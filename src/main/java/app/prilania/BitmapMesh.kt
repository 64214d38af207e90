/*
 * Mesh buffers that also carry a Bitmap to use as the texture.
 */
package app.prilania

import android.graphics.Bitmap

import java.nio.FloatBuffer
import java.nio.ShortBuffer

open class BitmapMesh(
    val texture: Bitmap,
    indexBuffer: ShortBuffer,
    vertexBuffer: FloatBuffer,
    normalBuffer: FloatBuffer,
    textureCoordBuffer: FloatBuffer,
) : MeshBuffers(indexBuffer, vertexBuffer, normalBuffer, textureCoordBuffer)
