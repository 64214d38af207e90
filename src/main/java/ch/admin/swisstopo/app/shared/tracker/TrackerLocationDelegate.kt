/*
 * Callbacks with no native proxy here, so a Kotlin subclass must be supplied to
 * Tracker.gpsTracker.
 */
package ch.admin.swisstopo.app.shared.tracker

abstract class TrackerLocationDelegate {
    // virtual methods
    abstract fun getCurrentLocation(): TrackerLocation?

    abstract fun configureForTrackingWithAccuracy(accuracy: TrackerAccuracy)

    abstract fun setAccuracy(accuracy: TrackerAccuracy)

    abstract fun resetConfiguration()

    abstract fun didStartDeferredTracking()
}
