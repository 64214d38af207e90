/*
 * Mutable, serializable progress record returned by Begleiter.getProgress.
 */
package ch.admin.swisstopo.app.shared.begleiter

import java.io.Serializable

data class BegleiterProgress(
    var routepointIndex: Long,
    var relativeProgress: Double,
    var metersIntoTour: Double,
) : Serializable
