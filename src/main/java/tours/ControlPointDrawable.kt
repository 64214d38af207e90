/*
 * Draws a filled, shadowed circle with a stroked outline for a control point, either onto a given
 * canvas or into a new square bitmap. Both paints are built once from the constructor values, and
 * drawMarker uses the same two paints for both circles. toBitmap sizes the bitmap with room for
 * the shadow and draws the marker into it.
 */
package tours

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat as ColorResources
import ch.admin.swisstopo.R

data class ControlPointDrawable(
    private val context: Context,
    private val radius: Float,
    private val backgroundColorId: Int,
    private val shadowRadius: Float,
    private val shadowDelta: Float,
    private val strokeSize: Float,
    private val strokeColor: Int = ColorResources.getColor(context, R.color.white),
) {
    /**
     * Side length of the square bitmap, with room for the shadow blur. For example, radius 10 and
     * shadowRadius 4 give 20 + 12 = 32 px.
     */
    private val size = radius * 2 + shadowRadius * 3
    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = backgroundColorId
        setShadowLayer(shadowRadius, shadowDelta, shadowDelta, ColorResources.getColor(context, R.color.control_point_shadow))
    }
    private val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = strokeColor
        strokeWidth = strokeSize
    }

    fun drawMarker(canvas: Canvas, centerX: Float, centerY: Float) {
        // Both circles are shifted by shadowDelta. In toBitmap the center lands at radius +
        // shadowDelta on each axis.
        canvas.drawCircle(centerX + shadowDelta, centerY + shadowDelta, radius, backgroundPaint)
        canvas.drawCircle(centerX + shadowDelta, centerY + shadowDelta, radius, strokePaint)
    }

    fun toBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(size.toInt(), size.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Passing radius as the center keeps the circle inside the bitmap because the bitmap is
        // larger than 2 × radius.
        drawMarker(canvas, radius, radius)
        return bitmap
    }
}
