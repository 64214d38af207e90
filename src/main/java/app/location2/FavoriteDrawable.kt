/*
 * Draws a favorite pin into a new bitmap by stacking a background layer and a colored layer, each
 * in a small or regular variant, and wraps that bitmap in a BitmapTextureHolder.
 */
package app.location2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.BitmapTextureHolder
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

data class FavoriteDrawable(
    val context: Context,
    val pinColor: Int?,
    val small: Boolean,
) {
    fun render(): Bitmap {
        val bgResource =
            if (small) R.drawable.ic_pin_favorite_bg_small else R.drawable.ic_pin_favorite_bg
        val bgDrawable = ContextCompat.getDrawable(context, bgResource)

        val fgResource =
            if (small) R.drawable.ic_pin_favorite_color_small else R.drawable.ic_pin_favorite_color
        val fgDrawable = ContextCompat.getDrawable(context, fgResource)

        // The bitmap takes the background's intrinsic size, so both layers share one frame.
        val bitmap: Bitmap = Bitmap.createBitmap(
            bgDrawable?.intrinsicWidth ?: 0,
            bgDrawable?.intrinsicHeight ?: 0,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)

        // The background is drawn first so the colored layer ends up on top of it.
        bgDrawable?.apply {
            setBounds(0, 0, bitmap.width, bitmap.height)
            draw(canvas)
        }

        // The colored layer is tinted with the pin color, if one is set.
        fgDrawable?.apply {
            pinColor?.let { DrawableCompat.setTint(this, it) }
            // The colored layer is stretched to the background's size so the two layers line up.
            setBounds(0, 0, bitmap.width, bitmap.height)
            draw(canvas)
        }

        return bitmap
    }

    /**
     * Renders a fresh bitmap on every call.
     */
    fun createTextureHolder(): BitmapTextureHolder {
        return BitmapTextureHolder(render())
    }
}
