/*
 * Serializable value holding east and north as doubles; data-class equality compares both fields.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import java.io.Serializable

data class Lv95Coordinate(
    val east: Double,
    val north: Double
) : Serializable
