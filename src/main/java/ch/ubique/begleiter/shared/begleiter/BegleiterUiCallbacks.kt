/*
 * Abstract set of four UI update hooks that a concrete subclass must implement.
 */
package ch.ubique.begleiter.shared.begleiter

abstract class BegleiterUiCallbacks {
    abstract fun updateTourOverlay(progress: BegleiterProgress)
    abstract fun updateProgress(progress: Double?)
    /**
     * The estimate comes with two flags: disabled and finished.
     */
    abstract fun updateEstimate(estimate: BegleiterEstimate, isDisabled: Boolean, isFinished: Boolean)
    abstract fun updateWaypointList(info: BegleiterWaypointListInfo)
}
