/*
 * Serializable holder for a lower bound, upper bound and step size.
 */
package ch.admin.swisstopo.app.shared.helpers

import java.io.Serializable

data class GraphTicks(
    val lowerBound: Double,
    val upperBound: Double,
    val stepSize: Double
) : Serializable
