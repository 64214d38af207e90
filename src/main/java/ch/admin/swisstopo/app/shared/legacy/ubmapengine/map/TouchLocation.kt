/*
 * Immutable float x and y of a touch, Serializable for transfer.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import java.io.Serializable

data class TouchLocation(val x: Float, val y: Float) : Serializable
