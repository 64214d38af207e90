/*
 * Hooks that a caller implements to supply default point titles and textures keyed by a colour hex
 * string. The same hooks receive tour updates, loading state, undo and redo availability, scrubber
 * progress and waypoint selection. Every member is abstract and no native proxy is declared, so
 * each call lands in the implementing subclass.
 */
package io.ralmetra.garrovan.garrovan

import io.ralmetra.mapscore.shared.graphics.objects.TextureHolderInterface

abstract class GarroVanLayerCallbackInterface() {
    abstract fun hapticFeedback(intensity: Int)

    /**
     * tour is nullable, so implementations must handle a call that carries no tour.
     */
    abstract fun didUpdate(tour: GarroVanTour?, isFinal: Boolean)

    abstract fun setLoading(isLoading: Boolean)

    abstract fun startpointDefaultTitle(): String?

    abstract fun waypointDefaultTitle(): String?

    abstract fun endpointDefaultTitle(): String?

    abstract fun tooltipImage(colorHex: String): TextureHolderInterface?

    abstract fun controlPointImage(colorHex: String): TextureHolderInterface?

    abstract fun generatedControlPointImage(colorHex: String): TextureHolderInterface?

    abstract fun touchHighlightImage(colorHex: String): TextureHolderInterface?

    abstract fun touchHighlightCircle(colorHex: String): TextureHolderInterface?

    abstract fun waypointDeleteButtonTexture(highlighted: Boolean): TextureHolderInterface?

    abstract fun setAllowRedo(allow: Boolean)

    abstract fun setAllowUndo(allow: Boolean)

    abstract fun waypointTextureStart(colorHex: String): TextureHolderInterface?

    abstract fun waypointTexture(text: String, colorHex: String): TextureHolderInterface?

    abstract fun waypointTextureEnd(colorHex: String): TextureHolderInterface?

    abstract fun waypointLoadingImage(colorHex: String): TextureHolderInterface?

    abstract fun setScrubber(progress: Double?)

    abstract fun setSelectedWaypoint(identifier: Long?)
}
