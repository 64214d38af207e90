/*
 * Host hooks for a two-point measuring overlay: textures for the leg label and for points A and B,
 * label text for a distance between two LV95 points, and a change notice.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder

abstract class MessenOverlayCallbacks
{
    abstract fun legLabelImage(text: String): TextureHolder

    abstract fun pointAImage(): TextureHolder

    abstract fun pointBImage(): TextureHolder

    abstract fun legLabelText(distance: Float, pointA: Lv95Coordinate, pointB: Lv95Coordinate): String

    abstract fun pointsChanged(pointA: Lv95Coordinate, pointB: Lv95Coordinate, measureFromCurrentLocation: Boolean)
}
