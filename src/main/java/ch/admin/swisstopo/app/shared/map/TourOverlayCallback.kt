/*
 * Lets the tour overlay request textures, each tinted by a hex color string and varied by passed
 * and edit-mode flags. It also reports tour selection by id, scrubber progress and a haptic
 * feedback intensity.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder

abstract class TourOverlayCallback {
    abstract fun controlPointImage(colorHex: String): TextureHolder

    abstract fun didSelectTour(tourId: Long)

    abstract fun hapticFeedback(intensity: Int)

    abstract fun setScrubber(progress: Double)

    abstract fun tooltipImage(passed: Boolean, colorHex: String): TextureHolder

    abstract fun touchHighlightImage(colorHex: String): TextureHolder

    abstract fun waypointLoadingImage(colorHex: String): TextureHolder

    /**
     * Unlike the start and end variants, the plain waypoint texture also carries a text label.
     */
    abstract fun waypointTexture(
        text: String,
        passed: Boolean,
        isEditMode: Boolean,
        colorHex: String
    ): TextureHolder

    abstract fun waypointTextureEnd(
        passed: Boolean,
        isEditMode: Boolean,
        colorHex: String
    ): TextureHolder

    abstract fun waypointTextureStart(
        passed: Boolean,
        isEditMode: Boolean,
        colorHex: String
    ): TextureHolder
}
