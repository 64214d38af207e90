// Stand-in for the djinni record MapCoordinate (a point of the legacy map renderer) of libswisstopo_app_shared.
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import java.io.Serializable

data class MapCoordinate(
    val x: Float,
    val y: Float
) : Serializable
