package ch.admin.swisstopo.markers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import ch.admin.swisstopo.text.NumericTextPaint

/**
 * A waypoint marker: a filled circle of [radius] px in [color] with an icon ([iconResId]) or a
 * label ([labelText]) in [contentColor] (white by default) centred in it.
 */
class WaypointIcon(
    private val context: Context,
    private val radius: Float,
    @ColorInt private val color: Int,
    @DrawableRes private val iconResId: Int? = null,
    private val labelText: String? = null,
    @ColorInt private val contentColor: Int = android.graphics.Color.WHITE,
) {
    /**
     * A marker filled with [backgroundColor] whose icon ([iconRes]) or [text] is drawn in
     * [foregroundColor].
     */
    constructor(
        context: Context,
        radius: Float,
        @ColorInt backgroundColor: Int,
        @ColorInt foregroundColor: Int,
        @DrawableRes iconRes: Int? = null,
        text: String? = null,
    ) : this(context, radius, backgroundColor, iconRes, text, foregroundColor)

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = this@WaypointIcon.color
    }
    private val textPaint = NumericTextPaint(context, false, true).apply {
        this.color = contentColor
        textAlign = Paint.Align.CENTER
        textSize = radius
    }

    fun draw(canvas: Canvas, x: Float, y: Float) {
        canvas.drawCircle(x, y, radius, circlePaint)
        iconResId?.let { res ->
            ContextCompat.getDrawable(context, res)?.mutate()?.let { icon ->
                val half = (radius * 0.6f).toInt()
                icon.setBounds((x - half).toInt(), (y - half).toInt(), (x + half).toInt(), (y + half).toInt())
                icon.setTint(contentColor)
                icon.draw(canvas)
            }
        }
        labelText?.let { text ->
            val bounds = Rect()
            textPaint.getTextBounds(text, 0, text.length, bounds)
            canvas.drawText(text, x, y + bounds.height() / 2f, textPaint)
        }
    }
}
