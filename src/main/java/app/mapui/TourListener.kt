/*
 * Receives tour selection, haptic feedback and scrubber events from the tour overlay.
 */
package app.mapui

interface TourListener {
    fun onTourSelected(tourId: Long)
    fun onHapticFeedback(intensity: Int)
    fun onScrubberChanged(progress: Double)
}
