/*
 * Records which caller last showed the all-tours map overlay so that only that caller can hide it.
 * Showing stores the owner and then asks the overlay handler to add the overlay. Hiding compares
 * owners with equality and removes the overlay only on a match.
 */
package tours

import app.mapui.TourOverlayCallbackImpl
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.map.AllToursOverlayHandler
import ch.admin.swisstopo.app.shared.map.SwisstopoAppOverlayHandler

object AllToursOverlayController {
    /**
     * Private sentinel that equals no caller's owner object, so hide calls do nothing until some
     * owner has shown the overlay.
     */
    private val NO_OWNER = Any()

    // Only the owner that last showed the overlay may remove it
    private var overlayOwner: Any = NO_OWNER

    fun showAllToursOverlay(
        overlayOwner: Any,
        overlayHandler: SwisstopoAppOverlayHandler,
        tourDatabase: TourDatabase,
        callback: TourOverlayCallbackImpl,
    ): AllToursOverlayHandler? {
        this.overlayOwner = overlayOwner
        return overlayHandler.addAllToursOverlay(tourDatabase, callback)
    }

    fun hideAllToursOverlay(
        owner: Any,
        overlayHandler: SwisstopoAppOverlayHandler,
    ) {
        if (overlayOwner == owner) {
            // Resetting before removal means a second hide call from the same owner does nothing.
            overlayOwner = NO_OWNER
            overlayHandler.removeAllToursOverlay()
        }
    }
}
