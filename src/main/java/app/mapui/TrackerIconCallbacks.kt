/*
 * Supplies the tracker overlay's start and end textures, both from the same ic_waypoint_secondary
 * drawable. If the drawable cannot be loaded, a 1×1 transparent fallback texture is returned.
 */
package app.mapui

import android.content.Context
import android.graphics.Bitmap
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.BitmapTextureHolder
import ch.admin.swisstopo.app.shared.map.TrackerOverlayCallbacks

class TrackerIconCallbacks(
    private val context: Context,
) : TrackerOverlayCallbacks() {
    /**
     * Built only on the first fallback and reused after that.
     */
    private val placeholderTexture by lazy { BitmapTextureHolder(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) }

    override fun startIcon(): TextureHolder {
        val drawable = context.getDrawable(R.drawable.ic_waypoint_secondary) ?: return placeholderTexture
        return BitmapTextureHolder(drawable)
    }

    override fun endIcon(): TextureHolder {
        val drawable = context.getDrawable(R.drawable.ic_waypoint_secondary) ?: return placeholderTexture
        return BitmapTextureHolder(drawable)
    }
}
