/*
 * Holds the four geometry buffers of a mesh and the element count of each.
 */
package app.prilania

import java.nio.FloatBuffer
import java.nio.ShortBuffer

open class MeshBuffers(
    val indexBuffer: ShortBuffer,
    val vertexBuffer: FloatBuffer,
    val normalBuffer: FloatBuffer,
    val textureCoordBuffer: FloatBuffer,
) {
    /**
     * Each count is taken once, at construction, from the elements between position and limit. It
     * counts buffer elements, not vertices, so 12 floats give 12.
     */
    val indexCount = indexBuffer.limit() - indexBuffer.position()
    val vertexCount = vertexBuffer.limit() - vertexBuffer.position()
    val normalCount = normalBuffer.limit() - normalBuffer.position()
    val textureCoordCount = textureCoordBuffer.limit() - textureCoordBuffer.position()
}
