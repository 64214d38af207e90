/*
 * Texture pixel bytes held together with their size, count, format values and object ids.
 */
package app.prilania

import java.nio.ByteBuffer

open class TextureData(
    val textures: ByteBuffer,
    val textureWidth: Int,
    val textureHeight: Int,
    val numTextures: Int,
    val colorFormat: Int,
    val colorInternalFormat: Int,
    val colorType: Int,
    val objectIds: Array<String>,
)
