/*
 * Serializable value holding a float conversion factor and two integer unit values.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import java.io.Serializable

data class ScaleUnitConfiguration (val metersToUnitFactor: Float,
                     val superUnitFactor: Int,
                     val superUnitDivisor: Int): Serializable {
}
