/*
 * Draws a layered circular marker: an optional faint glow, then a filled disc, an inner stroke,
 * and finally either a tinted icon or centred text. Paints are built once from the constructor
 * values. renderBitmap draws the marker centred in a square bitmap sized to the glow, or to the
 * disc when there is no glow.
 */
package app.garrovan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.drawable.DrawableCompat
import graphics.BitmapImage
import kotlin.math.roundToInt

/**
 * Simple and basic Drawable.
 */
data class WaypointDrawable(
    private val context: Context,
    private val radius: Float,
    private val backgroundColor: Int,
    private val glowRadius: Float? = null,
    private val glowColor: Int = backgroundColor,
    @DrawableRes private val iconId: Int? = null,
    private val iconColor: Int = Color.WHITE,
    private val text: String? = null,
    private val strokeWidth: Float = 0f,
    private val strokeColor: Int = Color.WHITE,
    private val alpha: Float = 1f,
) {
    /**
     * Bitmap side length is twice the glow radius when set, else twice the radius; e.g. radius 12
     * with glow 20 gives 40.
     */
    private val size = (glowRadius ?: radius) * 2

    private val glowPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = glowColor
            // Glow opacity is fixed at 20% (255 × 0.2 = 51) and ignores the alpha parameter.
            this.alpha = (255f * 0.2f).roundToInt()
        }

    private val backgroundPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = backgroundColor
            // Alpha 0.8 becomes 255 × 0.8 = 204, and the same value is applied to the icon, text
            // and stroke paints.
            this.alpha = (255f * alpha).roundToInt()
        }

    private val iconPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = iconColor
            this.alpha = (255f * alpha).roundToInt()
        }

    private val textPaint =
        Paint(iconPaint).apply {
            textAlign = Paint.Align.CENTER
            // Text height is 60% of the bitmap side, e.g. 14.4 px for a 24 px bitmap.
            textSize = size * 0.6f
            typeface = Typeface.DEFAULT
            this.alpha = (255f * alpha).roundToInt()
        }

    private val strokePaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = strokeColor
            this.strokeWidth = this@WaypointDrawable.strokeWidth
            this.alpha = (255f * alpha).roundToInt()
        }

    fun draw(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
    ) {
        // Draw glow (if present)
        if (glowRadius != null && glowColor != Color.TRANSPARENT) {
            canvas.drawCircle(centerX, centerY, glowRadius, glowPaint)
        }

        // Draw background
        if (backgroundColor != Color.TRANSPARENT) {
            canvas.drawCircle(centerX, centerY, radius, backgroundPaint)
        }

        // Draw stroke
        if (strokeWidth > 0f && strokeColor != Color.TRANSPARENT) {
            // The circle radius is reduced by half the stroke width, so the ring's outer edge
            // lines up with the disc's edge instead of extending past it.
            canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2, strokePaint)
        }

        // Draw icon (if present)
        if (iconId != null) {
            // The icon is tinted with the icon paint colour and stretched to the disc's bounding
            // square; a missing resource draws nothing.
            ContextCompat.getDrawable(context, iconId)?.let { drawable ->
                DrawableCompat.setTint(drawable, iconPaint.color)
                val left = (centerX - radius).toInt()
                val top = (centerY - radius).toInt()
                val right = (centerX + radius).toInt()
                val bottom = (centerY + radius).toInt()
                drawable.setBounds(left, top, right, bottom)
                drawable.draw(canvas)
            }
        } else {
            // Draw text (if present)
            text?.let {
                // ascent is negative and descent positive, so half their sum shifts the baseline
                // down to centre the glyphs vertically on centerY.
                val textHeight = textPaint.descent() + textPaint.ascent()
                val baseline = centerY - textHeight / 2
                canvas.drawText(it, centerX, baseline, textPaint)
            }
        }
    }

    /**
     * Renders the drawable into a square Bitmap of [size].
     * The drawable is centered within the bitmap.
     */
    fun renderBitmap(): Bitmap {
        // The size is truncated to whole pixels, e.g. 40.8 becomes 40.
        val bitmap = createBitmap(size.toInt(), size.toInt())
        val canvas = Canvas(bitmap)
        val centerX = size / 2
        val centerY = size / 2
        draw(canvas, centerX, centerY)
        return bitmap
    }

    fun toTextureHolder(): BitmapImage = BitmapImage(renderBitmap())
}
