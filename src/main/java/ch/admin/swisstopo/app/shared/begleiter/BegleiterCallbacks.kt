/*
 * Declares the three notifications that a listener registered through Begleiter.addCallbacks must
 * implement; updateProgress takes a nullable progress value.
 */
package ch.admin.swisstopo.app.shared.begleiter

import ch.ubique.begleiter.shared.begleiter.BegleiterEstimate
import ch.ubique.begleiter.shared.begleiter.BegleiterWaypointListInfo

abstract class BegleiterCallbacks {
    abstract fun updateEstimate(estimate: BegleiterEstimate, resetZoom: Boolean, showOnList: Boolean)

    abstract fun updateWaypointList(waypointListInfo: BegleiterWaypointListInfo)

    abstract fun updateProgress(progress: Double?)
}
