/*
 * Tracks which caller owns the single offline overlay on a map. Adding always takes ownership and
 * replaces any existing overlay. Removal acts only for the current owner, so a caller that lost
 * ownership cannot remove an overlay a newer caller added.
 */
package app.offline

import ch.admin.swisstopo.app.shared.map.OfflineOverlayCallbacks
import ch.admin.swisstopo.app.shared.map.OfflineOverlayHandler
import ch.admin.swisstopo.app.shared.map.SwisstopoAppOverlayHandler

object OfflineOverlayManager {

    private val NO_OWNER = Any()
    /**
     * NO_OWNER is a private object no caller can pass, so removeOverlay does nothing after a
     * release until the next add.
     */
    private var owner: Any = NO_OWNER

    fun addOverlay(
        overlayOwner: Any,
        overlayHandler: SwisstopoAppOverlayHandler,
        overlayCallbacks: OfflineOverlayCallbacks?
    ): OfflineOverlayHandler {
        owner = overlayOwner
        // Clears any overlay left by the previous owner before adding, so the handler does not end
        // up with two offline overlays.
        overlayHandler.removeOfflineOverlay()
        return overlayHandler.addOfflineOverlay(overlayCallbacks)
    }

    // don't blindly remove, assure we have the correct 'owner'
    fun removeOverlay(owner: Any, overlayHandler: SwisstopoAppOverlayHandler) {
        if (this.owner == owner) {
            this.owner = NO_OWNER
            overlayHandler.removeOfflineOverlay()
        }
    }
}
