/*
 * Two accuracy levels, passed to startTracking and to the location delegate.
 */
package ch.admin.swisstopo.app.shared.tracker

enum class TrackerAccuracy {
    LOW,
    HIGH,
}
