/*
 * An immutable, Serializable value holding left, top and zoom.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import java.io.Serializable

data class MapPosition(
    val left: Float,
    val top: Float,
    val zoom: Float
) : Serializable
