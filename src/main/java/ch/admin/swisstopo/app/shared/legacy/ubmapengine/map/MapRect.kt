/*
 * An immutable, Serializable rectangle given by its left and top edges plus its width and height.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import java.io.Serializable

data class MapRect(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float
) : Serializable
