package app.mapui

/**
 * A no-op implementation of TourListener.
 */
open class NoOpTourListener : TourListener {
    /**
     * Class is open so subclasses override only the callbacks they need.
     */
    override fun onTourSelected(tourId: Long) {
        // No-op
    }

    override fun onHapticFeedback(intensity: Int) {
        // No-op
    }

    override fun onScrubberChanged(progress: Double) {
        // No-op
    }
}
