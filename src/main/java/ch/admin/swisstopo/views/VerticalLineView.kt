/*
 * Reads the dash length, gap and color from XML attributes once. onSizeChanged then rebuilds the
 * stroke width and center path whenever the size changes, and onDraw just strokes that path.
 */
package ch.admin.swisstopo.views

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import ch.admin.swisstopo.R

/**
 * A view that draws a vertical dashed line through its center, as wide as the view.
 */
class VerticalLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * This is set in onSizeChanged, and onDraw relies on that having run before the first draw.
     */
    private lateinit var linePath: Path

    init {
        val theme: Resources.Theme = context.theme
        theme.obtainStyledAttributes(attrs, R.styleable.VerticalLineView, 0, 0).apply {
            val dashLength = getDimensionPixelSize(R.styleable.VerticalLineView_dashLength, 0)
            val dashGap = getDimensionPixelSize(R.styleable.VerticalLineView_gap, 0)
            // A missing color attribute defaults to transparent, so nothing visible is drawn.
            val color = getColor(R.styleable.VerticalLineView_color, Color.TRANSPARENT)
            recycle()
            linePaint.apply {
                style = Paint.Style.STROKE
                this.color = color
                // The phase starts the pattern gap/2 into its first dash. For example, dash 10 and
                // gap 6 give phase 3, so the first dash is 7 px long.
                pathEffect = DashPathEffect(floatArrayOf(dashLength.toFloat(),
                                                         dashGap.toFloat()), dashGap / 2f)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        linePaint.strokeWidth = w.toFloat()
        linePath = Path().apply {
            moveTo(w / 2f, 0f)
            lineTo(w / 2f, h.toFloat())
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(linePath, linePaint)
    }
}
