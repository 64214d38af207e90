/*
 * Draws a round waypoint marker: a filled circle, an optional white outline, then either a tinted
 * icon or centered text. Paints are built once from the constructor values. draw can render the
 * marker at any canvas point, while toBitmap makes a square bitmap sized to the diameter and draws
 * the marker at its center. Both color parameters go straight into Paint.color, so they must be
 * resolved color ints, as the default is.
 */
package tours

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import ch.admin.swisstopo.R
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

data class WaypointDrawable(
    val context: Context,
    val radius: Float,
    val backgroundColorId: Int,
    val foregroundColorId: Int = ContextCompat.getColor(context, R.color.white),
    val iconId: Int? = null,
    val text: String? = null,
    val strokeSize: Float = 0f,
) {
    /**
     * Full width including the outline, which extends half its width past the radius on each side;
     * radius 10 and stroke 2 give 22.
     */
    private val diameter = radius * 2 + strokeSize
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = backgroundColorId
    }

    private val foregroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = foregroundColorId
    }

    private val textPaint = Paint(foregroundPaint).apply {
        textAlign = Paint.Align.CENTER
        // Text scales with the marker; a diameter of 22 gives a size of 13.2.
        textSize = 0.6f * diameter
        typeface = ResourcesCompat.getFont(context, R.font.inter_bold)
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.white)
        strokeWidth = strokeSize
    }

    fun draw(canvas: Canvas, centerX: Float, centerY: Float) {
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)
        if (strokeSize > 0.0f) {
            canvas.drawCircle(centerX, centerY, radius, strokePaint)
        }
        // The icon takes precedence: text is drawn only when iconId is null, not when the drawable
        // lookup returns null.
        iconId?.let {
            val icon = ContextCompat.getDrawable(context, iconId)
            if (icon != null) {
                DrawableCompat.setTint(icon, foregroundPaint.color)
                icon.setBounds(
                    (centerX - radius).toInt(),
                    (centerY - radius).toInt(),
                    (centerX + radius).toInt(),
                    (centerY + radius).toInt()
                )
                icon.draw(canvas)
            }
        } ?: text?.let {
            // Shifting by half of ascent plus descent centers the glyphs vertically on centerY
            // instead of resting them on it.
            val yPos = centerY - ((textPaint.descent() + textPaint.ascent()) / 2.0f)
            canvas.drawText(it, centerX, yPos, textPaint)
        }
    }

    fun toBitmap(): Bitmap {
        // toInt truncates, so a diameter of 22.5 yields a 22-pixel bitmap.
        val bitmap = Bitmap.createBitmap(diameter.toInt(), diameter.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        draw(canvas, diameter / 2, diameter / 2)

        return bitmap
    }
}
