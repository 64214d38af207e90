/*
 * Draws a concentric marker of three layers: a faint halo, an opaque filled disc and an outline
 * ring. The paints are built once from the constructor colors and reused by draw, which toBitmap
 * also calls to render the marker into a square bitmap.
 */
package tours

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt

internal class GlowMarker(
    private val glowRadius: Float,
    private val radius: Float,
    private val strokeSize: Float,
    @ColorInt private val glowAndStrokeColorId: Int,
    @ColorInt private val backgroundColorId: Int,
) {
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = glowAndStrokeColorId
        // The glow is 20% opaque: 0.2 × 255 truncates to 51.
        alpha = (0.2f * 255).toInt()
    }

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = backgroundColorId
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = glowAndStrokeColorId
        strokeWidth = strokeSize
    }

    fun draw(canvas: Canvas, centerX: Float, centerY: Float) {
        canvas.drawCircle(centerX, centerY, glowRadius, glowPaint)
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)
        // The ring is inset by half the stroke width so the stroke, centered on its path, stays
        // inside the disc's edge.
        canvas.drawCircle(centerX, centerY, radius - strokeSize / 2, strokePaint)
    }

    fun toBitmap(): Bitmap {
        // The bitmap side is the halo diameter, e.g. glowRadius 12.5 gives 25 px.
        val size = (glowRadius * 2).toInt()
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val c = glowRadius
        draw(canvas, c, c)
        return bmp
    }
}
