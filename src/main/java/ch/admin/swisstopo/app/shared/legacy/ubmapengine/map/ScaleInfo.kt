/*
 * Serializable data class of five integer scale figures, compared by value.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import java.io.Serializable

data class ScaleInfo (val distance: Int,
                     val distanceDivisor: Int,
                     val distancePixels: Int,
                     val scale: Int,
                     val scaleFactorPercent: Int): Serializable {

}
