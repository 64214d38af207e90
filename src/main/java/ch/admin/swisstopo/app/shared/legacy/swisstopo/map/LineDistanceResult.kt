/*
 * Serializable result pairing a closest Lv95Coordinate with a Float parameter;
 * CoordinateSystemHelper.distanceToLine returns it.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import java.io.Serializable

data class LineDistanceResult(
    val closestPoint: Lv95Coordinate,
    val parameter: Float
) : Serializable
