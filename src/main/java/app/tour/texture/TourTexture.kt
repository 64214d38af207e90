/*
 * Holds a rendered route bitmap with the map corner and extent it covers.
 */
package app.tour.texture

import android.graphics.Bitmap
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate

data class TourTexture(
    val coordinate: Lv95Coordinate,
    val width: Double,
    val height: Double,
    val texture: Bitmap
)
