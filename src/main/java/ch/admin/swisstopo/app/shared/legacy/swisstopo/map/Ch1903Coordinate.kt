// The record Ch1903Coordinate (Swiss LV03 grid: y east, x north, metres), as the native side of the app shares it (a djinni record).
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import java.io.Serializable

data class Ch1903Coordinate(
    val y: Double,
    val x: Double
) : Serializable
