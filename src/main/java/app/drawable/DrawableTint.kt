package app.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.createBitmap
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Tinting and scaling of drawables, as the map textures use them.
 */
object DrawableTint {

    /** A tinted copy of [drawable]; the original keeps its colours. */
    fun withColor(drawable: Drawable, color: Int): Drawable {
        val copy = DrawableCompat.wrap(drawable.constantState?.newDrawable()?.mutate() ?: drawable.mutate())
        DrawableCompat.setTint(copy, color)
        return copy
    }

    /** [drawable] rendered into a bitmap of [size] px per side (at least 1). */
    fun scaled(drawable: Drawable, context: Context, size: Int): Drawable {
        val width = size.coerceAtLeast(1)
        val height = size.coerceAtLeast(1)
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return BitmapDrawable(context.resources, bitmap)
    }
}
