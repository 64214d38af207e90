package ch.admin.swisstopo.markers

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt

/**
 * The selected point on a tour profile: a translucent glow of [glowRadius] px, then a circle of
 * [radius] px in [color] with a [strokeWidth] px ring in [strokeColor].
 */
class SelectionMarker(
    private val glowRadius: Float,
    private val radius: Float,
    private val strokeWidth: Float,
    @ColorInt private val color: Int,
    @ColorInt private val strokeColor: Int,
) {
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = color
        alpha = 0x40
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = color
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.color = strokeColor
        this.strokeWidth = this@SelectionMarker.strokeWidth
    }

    fun draw(canvas: Canvas, x: Float, y: Float) {
        canvas.drawCircle(x, y, glowRadius, glowPaint)
        canvas.drawCircle(x, y, radius, fillPaint)
        canvas.drawCircle(x, y, radius, strokePaint)
    }
}
