// Stand-in for the djinni record Ch1903Coordinate (Swiss LV03 grid: y east, x north, metres) of libswisstopo_app_shared.
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import java.io.Serializable

data class Ch1903Coordinate(
    val y: Double,
    val x: Double
) : Serializable
