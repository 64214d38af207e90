/*
 * Routing result: an ArrayList of points, a Float distance and didSnap.
 */
package io.ralmetra.garrovan.garrovan

import java.util.ArrayList

data class GarroVanRoutingResult (
    val points: ArrayList<GarroVanRoutingResultPoint>,
    val distance: Float,
    val didSnap: Boolean
)
