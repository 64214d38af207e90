/*
 * Object mesh with an optional Quality value attached, which may be null.
 */
package app.prilania

import java.nio.FloatBuffer
import java.nio.ShortBuffer

open class QualityObjectMesh(
    indexBuffer: ShortBuffer,
    vertexBuffer: FloatBuffer,
    normalBuffer: FloatBuffer,
    textureCoordBuffer: FloatBuffer,
    objectIds: Array<String>,
    val quality: Quality?,
) : ObjectMesh(indexBuffer, vertexBuffer, normalBuffer, textureCoordBuffer, objectIds)
