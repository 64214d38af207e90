/*
 * Mesh buffers tagged with an array of object id strings.
 */
package app.prilania

import java.nio.FloatBuffer
import java.nio.ShortBuffer

open class ObjectMesh(
    indexBuffer: ShortBuffer,
    vertexBuffer: FloatBuffer,
    normalBuffer: FloatBuffer,
    textureCoordBuffer: FloatBuffer,
    val objectIds: Array<String>
) : MeshBuffers(indexBuffer, vertexBuffer, normalBuffer, textureCoordBuffer)
