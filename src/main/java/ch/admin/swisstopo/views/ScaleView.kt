/*
 * Shows a map scale readout: a box with the ratio text and, beside it, a box with a distance label
 * above a bracket-shaped bar. setScaleInfo stores the formatted texts and the bar length.
 * updateSize then measures them and writes the resulting width and height into the layout params.
 * onDraw only reads those cached sizes and text bounds. setDrawFlags chooses which boxes are
 * painted.
 */
package ch.admin.swisstopo.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import ch.admin.swisstopo.text.NumericTextPaint
import app.util2.UnitFormatter
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.ScaleInfo
import kotlin.math.max
import kotlin.math.roundToInt

class ScaleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * These hold the texts and bar length from the last setScaleInfo call and stay null until it
     * is first called.
     */
    private var distanceText: String? = null
    private var distancePixels: Int? = null
    private var scaleText: String? = null

    private var contentHeight = 0f
    private var distanceWidth = 0f
    private var scaleWidth = 0f
    private var totalWidth = 0f

    private var drawDistance: Boolean = false
    private var drawScale: Boolean = false

    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint: NumericTextPaint = NumericTextPaint(context, isInEditMode, true)

    private val spacingSmall: Float =
        context.resources.getDimensionPixelSize(R.dimen.spacing_small).toFloat()
    private val spacingVerySmall: Float =
        context.resources.getDimensionPixelSize(R.dimen.spacing_very_small).toFloat()
    private val strokeWidth: Float =
        context.resources.getDimensionPixelSize(R.dimen.stroke_width_medium).toFloat()
    private val tinyTextSize: Float =
        context.resources.getDimensionPixelSize(R.dimen.tiny_text_size).toFloat()

    /**
     * Text bounds are measured relative to the baseline, so their top is negative. Each stays
     * empty while its text is null.
     */
    private val distanceBounds = Rect()
    private val scaleTextBounds = Rect()

    init {
        backgroundPaint.apply {
            color = ContextCompat.getColor(context, R.color.white_25)
            style = Paint.Style.FILL
        }
        linePaint.apply {
            strokeWidth = this@ScaleView.strokeWidth
            color = ContextCompat.getColor(context, R.color.content)
            style = Paint.Style.STROKE
        }
        textPaint.apply {
            color = ContextCompat.getColor(context, R.color.content)
            style = Paint.Style.FILL
            typeface = ResourcesCompat.getFont(context, R.font.inter_bold)
            // The tnum feature asks for tabular figures, so digits share one width and the text
            // keeps its size as values change.
            fontFeatureSettings = " tnum"
            textSize = tinyTextSize
        }
    }

    /**
     * Requires layoutParams to be set, since it writes into them directly. Example: spacingSmall
     * 8, spacingVerySmall 4, stroke 2, scale text 80 wide, distance text 40 wide and a 100 px bar
     * give scaleWidth 96 and distanceWidth max(48, 100) + 16 + 2 = 118. totalWidth is then 96 + 8
     * + 118 = 222.
     */
    private fun updateSize() {
        scaleText?.let { textPaint.getTextBounds(it, 0, it.length, scaleTextBounds) }
        distanceText?.let { textPaint.getTextBounds(it, 0, it.length, distanceBounds) }

        // The distance side adds room for the bar drawn below its label, plus a gap and the
        // stroke.
        val textHeight =
            max(scaleTextBounds.height().toFloat(),
                distanceBounds.height().toFloat() + 2f * spacingVerySmall + strokeWidth)

        contentHeight = 2f * spacingSmall + textHeight
        scaleWidth = scaleTextBounds.width().toFloat() + 2f * spacingSmall
        distanceWidth =
            max(
                distanceBounds.width().toFloat() + 2f * spacingVerySmall,
                distancePixels?.toFloat() ?: 0f) + 2f * spacingSmall + strokeWidth
        totalWidth = scaleWidth + spacingSmall + distanceWidth

        layoutParams.apply {
            width = totalWidth.roundToInt()
            height = contentHeight.roundToInt()
            requestLayout()
        }
    }

    /**
     * This only redraws. The measured size still reserves room for both boxes.
     */
    fun setDrawFlags(drawDistance: Boolean, drawScale: Boolean) {
        this.drawDistance = drawDistance
        this.drawScale = drawScale
        invalidate()
    }

    fun setScaleInfo(scaleInfo: ScaleInfo, isMetric: Boolean) {
        distanceText =
            UnitFormatter.formatDistanceAdaptive(context, scaleInfo.distance.toDouble(), isMetric)
        distancePixels = scaleInfo.distancePixels
        scaleText = "1 : ${UnitFormatter.formatThousands(scaleInfo.scale)} (${scaleInfo.scaleFactorPercent}%)"
        updateSize()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn unless at least one box is both enabled and has its text.
        if ((!drawDistance || distanceText == null) && (!drawScale || scaleText == null)) {
            return
        }
        val viewHeight = height.toFloat()
        val top = viewHeight - contentHeight
        // exactCenterY is negative for text above the baseline, so subtracting it lowers the
        // baseline until the text's middle sits at the content's middle. Both boxes use one value,
        // so they share a baseline.
        val centerTextY =
            top + contentHeight / 2 - max(
                distanceBounds.exactCenterY(),
                scaleTextBounds.exactCenterY())
        var offsetX = 0f
        if (drawScale) {
            canvas.drawRect(offsetX, top, offsetX + scaleWidth, viewHeight, backgroundPaint)
            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(scaleText ?: "", offsetX + scaleWidth / 2, centerTextY, textPaint)
            offsetX += scaleWidth + spacingSmall
        }
        if (drawDistance) {
            canvas.drawRect(offsetX, top, offsetX + distanceWidth, viewHeight, backgroundPaint)
            textPaint.textAlign = Paint.Align.LEFT
            canvas.drawText(distanceText ?: "", spacingSmall + offsetX + strokeWidth + spacingVerySmall, centerTextY, textPaint)
            // The bar starts half a stroke in, so the left tick's stroke stays inside the box. Its
            // length is the scale's pixel distance.
            val lineStartX = offsetX + spacingSmall + strokeWidth / 2
            val lineEndX = lineStartX + (distancePixels ?: 0)
            val lineStartY = centerTextY - distanceBounds.height()
            val baselineY = viewHeight - spacingSmall
            // the end ticks reach half a stroke below the base line so the corners are filled
            val lineEndY = strokeWidth / 2 + baselineY
            canvas.drawLine(lineStartX, lineStartY, lineStartX, lineEndY, linePaint)
            canvas.drawLine(lineStartX, baselineY, lineEndX, baselineY, linePaint)
            canvas.drawLine(lineEndX, lineEndY, lineEndX, lineStartY, linePaint)
        }
    }
}
