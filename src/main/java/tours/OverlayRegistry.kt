package tours

import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.map.SwisstopoAppOverlayHandler
import ch.admin.swisstopo.app.shared.map.TourOverlayCallback
import ch.admin.swisstopo.app.shared.map.TourOverlayHandler

/**
 * Shows the single tour overlay of the map for an owner (a sheet), and removes it only for the
 * owner that showed it last, like [AllToursOverlayController] does for the all-tours overlay.
 */
object OverlayRegistry {

    private var owner: Any? = null

    fun showTourOverlay(
        ref: Any,
        overlayHandler: SwisstopoAppOverlayHandler,
        tourId: Long,
        tourDatabase: TourDatabase,
        tourOverlayCallback: TourOverlayCallback,
        logger: Boolean = false,
    ): TourOverlayHandler {
        owner = ref
        return overlayHandler.addTourOverlay(tourId, tourDatabase, tourOverlayCallback, false)
    }

    fun releaseTourOverlay(ref: Any, overlayHandler: SwisstopoAppOverlayHandler) {
        if (owner === ref) {
            owner = null
            overlayHandler.removeTourOverlay()
        }
    }
}
