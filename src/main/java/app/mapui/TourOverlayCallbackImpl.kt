/*
 * Connects the map's tour overlay callbacks to Android. Image requests are rendered by a
 * TourIconFactory and wrapped in BitmapTextureHolder. Tour selection, haptic feedback and scrubber
 * events go to an optional TourListener, and all three are dropped when it is null. When a
 * drawable resource cannot be loaded, the touch highlight and loading spinner fall back to the
 * factory's 1×1 placeholder, so every image method returns a non-null texture.
 */
package app.mapui

import android.content.Context
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.BitmapTextureHolder
import ch.admin.swisstopo.app.shared.map.TourOverlayCallback

class TourOverlayCallbackImpl(
    private val context: Context,
    private var listener: TourListener?,
    private val density: Float
) : TourOverlayCallback() {

    /**
     * Created once per instance, so all textures share the dimensions it scaled at construction
     * for this density.
     */
    private val iconFactory = TourIconFactory(context, density)

    /**
     * Each call renders a new bitmap; nothing is cached here.
     */
    override fun controlPointImage(colorHex: String): TextureHolder {
        return BitmapTextureHolder(iconFactory.createControlPointBitmap(colorHex))
    }

    override fun didSelectTour(tourId: Long) {
        listener?.onTourSelected(tourId)
    }

    override fun hapticFeedback(intensity: Int) {
        listener?.onHapticFeedback(intensity)
    }

    override fun setScrubber(progress: Double) {
        listener?.onScrubberChanged(progress)
    }

    override fun tooltipImage(passed: Boolean, colorHex: String): TextureHolder {
        return BitmapTextureHolder(iconFactory.createTooltipBitmap(passed, colorHex))
    }

    override fun touchHighlightImage(colorHex: String): TextureHolder {
        // The factory returns null when the drawable cannot be loaded, and the placeholder keeps
        // the result non-null.
        return iconFactory.createTouchHighlight(colorHex)?.let { drawable ->
            BitmapTextureHolder(drawable)
        } ?: BitmapTextureHolder(iconFactory.getPlaceholderBitmap())
    }

    override fun waypointLoadingImage(colorHex: String): TextureHolder {
        return iconFactory.createWaypointSpinner(colorHex)?.let { drawable ->
            BitmapTextureHolder(drawable)
        } ?: BitmapTextureHolder(iconFactory.getPlaceholderBitmap())
    }

    override fun waypointTexture(text: String, passed: Boolean, isEditMode: Boolean, colorHex: String): TextureHolder {
        return BitmapTextureHolder(iconFactory.createWaypointText(text, passed, isEditMode, colorHex))
    }

    override fun waypointTextureEnd(passed: Boolean, isEditMode: Boolean, colorHex: String): TextureHolder {
        return BitmapTextureHolder(iconFactory.createWaypointEndBitmap(passed, isEditMode, colorHex))
    }

    override fun waypointTextureStart(passed: Boolean, isEditMode: Boolean, colorHex: String): TextureHolder {
        return BitmapTextureHolder(iconFactory.createWaypointStartBitmap(passed, isEditMode, colorHex))
    }

    companion object {
        @Volatile
        private var instance: TourOverlayCallbackImpl? = null

        /**
         * density defaults to the device's own density, which makes the factory's scale 1 and
         * leaves resource sizes unchanged.
         */
        fun getOrCreate(context: Context, listener: TourListener?, density: Float = context.resources.displayMetrics.density): TourOverlayCallbackImpl {
            return instance ?: synchronized(this) {
                instance ?: TourOverlayCallbackImpl(context, listener, density)
            }
        }
    }
}
