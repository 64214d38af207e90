// The record MapCoordinate (a point of the legacy map renderer), as the native side of the app shares it (a djinni record).
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import java.io.Serializable

data class MapCoordinate(
    val x: Float,
    val y: Float
) : Serializable
