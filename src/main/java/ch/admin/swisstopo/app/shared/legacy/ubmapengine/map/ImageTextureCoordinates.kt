/*
 * Immutable, serializable texture rectangle given by its minimum and maximum U and V coordinates.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import java.io.Serializable

data class ImageTextureCoordinates(

    val minU: Float,

    val minV: Float,

    val maxU: Float,

    val maxV: Float
) : Serializable {
}
