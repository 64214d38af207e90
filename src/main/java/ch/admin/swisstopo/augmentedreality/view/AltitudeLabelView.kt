/*
 * Draws a rounded bubble with a left-pointing triangle and a horizontal lead line, placed
 * vertically at a fraction of the view height, and fades it in and later out again. updateLabel
 * stores the text and fraction, measures the text into textBounds and recomputes the cached
 * coordinates through updateGeometry. It then animates from the alpha currently on screen to fully
 * opaque. A coroutine on the main dispatcher waits fadeOutDuration and animates to transparent,
 * and every new updateLabel cancels both the pending coroutine and the running animation first.
 * onSizeChanged also refreshes the coordinates that draw reads.
 */
package ch.admin.swisstopo.augmentedreality.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import ch.admin.swisstopo.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.errordialog.TypefacePaint

/**
 * A view that displays an altitude label at a relative height of the view.
 * The label fades in when it is updated and fades out again after a delay.
 */
class AltitudeLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The platform's short animation time, used as the duration of both the fade-in and the
     * fade-out animation.
     */
    private val fadeInDuration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    /**
     * The fade-out delay is counted from updateLabel, so the fade-in time is added to keep the
     * label fully visible for the long animation time after it has faded in.
     */
    private val fadeOutDuration = context.resources.getInteger(android.R.integer.config_longAnimTime).toLong() + fadeInDuration

    private var label: String? = null
    /**
     * Fraction of the free vertical range: 0 puts the bubble against the bottom edge and 1 against
     * the top edge (see updateGeometry).
     */
    private var heightPercentage: Float = 0f

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TypefacePaint(context, isInEditMode, false)

    // geometrical properties
    private val spacing = context.resources.getDimensionPixelSize(R.dimen.spacing_medium_large).toFloat()
    private val sidePadding = context.resources.getDimensionPixelSize(R.dimen.ar_height_label_padding_sides).toFloat()
    private val verticalPadding = context.resources.getDimensionPixelSize(R.dimen.ar_height_label_padding_vertical).toFloat()
    private val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.ar_height_label_corner_radius).toFloat()
    private val triangleSide = context.resources.getDimensionPixelSize(R.dimen.ar_height_label_half_triangle_side).toFloat()
    private val strokeWidth = context.resources.getDimensionPixelSize(R.dimen.ar_height_label_stroke_width).toFloat()
    private val fontSize = context.resources.getDimensionPixelSize(R.dimen.ar_height_label_font_size).toFloat()
    /**
     * Full bubble height: one font size of text plus the vertical padding above and below it.
     */
    private val labelHeight = fontSize + verticalPadding * 2

    private val textBounds = Rect()
    private var trianglePath: Path = Path()
    /**
     * triangleSide is half the triangle's side, and 1.732 is about sqrt(3), so this is the height
     * of an equilateral triangle; for example, a half-side of 6 px gives a height of about 10.4
     * px.
     */
    private val triangleHeight = triangleSide * 1.732f

    // drawing coordinates, will be computed by updateGeometry()
    private var centerY: Float = 0f
    private var left: Float = 0f
    private var top: Float = 0f
    private var right: Float = 0f
    private var bottom: Float = 0f
    /**
     * x where the triangle base and the bubble body start; the triangle tip and the lead line lie
     * to its left.
     */
    private var anchorX: Float = 0f

    /**
     * Pending fade-out, replaced on every updateLabel.
     */
    private var fadeJob: Job? = null
    private var currentAnimation: AlphaAnimation? = null

    /**
     * Clears currentAnimation when any fade finishes, so a later cancel only touches an animation
     * that is still running.
     */
    private val animationListener = object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            currentAnimation = null
        }

        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationStart(animation: Animation?) {}
    }

    init {
        fillPaint.color = context.getColor(R.color.profile_bubble)
        fillPaint.style = Paint.Style.FILL
        strokePaint.color = context.getColor(R.color.profile_bubble)
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        textPaint.apply {
            color = context.getColor(R.color.white)
            style = Paint.Style.FILL
            // make text numbers monospaced so that they are all the same width
            fontFeatureSettings = "tnum"
            textSize = fontSize
        }
    }

    /**
     * Example: height 500, labelHeight 40 and heightPercentage 0.25 give centerY = 460 * 0.75 + 20
     * = 365. A fraction of 0 gives 480 (bubble touching the bottom edge) and 1 gives 20. The body
     * spans anchorX to right, so its width is the text width plus both side paddings.
     */
    private fun updateGeometry() {
        val halfLabelHeight = labelHeight / 2f

        centerY = (height - labelHeight) * (1 - heightPercentage) + halfLabelHeight
        left = 0f
        right = left + spacing + textBounds.width() + 2 * sidePadding
        top = centerY - halfLabelHeight
        bottom = centerY + halfLabelHeight
        anchorX = left + spacing

        // triangle on the left side of the label
        trianglePath = Path().apply {
            moveTo(anchorX, centerY - triangleSide)
            lineTo(anchorX, centerY + triangleSide)
            // tip of the triangle points to the left
            lineTo(anchorX - triangleHeight, centerY)
            close()
        }
    }

    fun updateLabel(label: String, heightPercentage: Float) {
        this.label = label
        this.heightPercentage = heightPercentage
        // Must run before updateGeometry, because right is derived from the measured text width.
        textPaint.getTextBounds(
            label,
            0,
            label.length,
            textBounds
        )
        updateGeometry()
        invalidate()
        // Sampled before cancelling, so a fade interrupted midway continues from what is on screen
        // instead of jumping.
        val fromAlpha = displayedAlpha()
        fadeJob?.cancel()
        currentAnimation?.cancel()
        currentAnimation = AlphaAnimation(fromAlpha, 1f).apply {
            duration = fadeInDuration
            // AlphaAnimation does not change the View's alpha property, so fillAfter is what keeps
            // the final opacity once the animation ends.
            fillAfter = true
            setAnimationListener(animationListener)
        }
        startAnimation(currentAnimation)

        // Runs on the main dispatcher because startAnimation must be called on the UI thread; only
        // the most recent label's job survives to fade out.
        fadeJob = GlobalScope.launch(Dispatchers.Main) {
            delay(fadeOutDuration)
            if (!isActive) return@launch
            currentAnimation = AlphaAnimation(alpha, 0f).apply {
                duration = fadeInDuration
                fillAfter = true
                setAnimationListener(animationListener)
            }
            startAnimation(currentAnimation)
        }
    }

    /**
     * Uses the animation attached by startAnimation and samples its transformation at the current
     * animation clock; with no attached animation it returns the View's alpha property.
     */
    private fun displayedAlpha(): Float {
        val current = animation ?: return alpha
        val transformation = Transformation()
        current.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation)
        return transformation.alpha
    }

    override fun draw(canvas: Canvas) {
        // Nothing is drawn until updateLabel has supplied non-blank text.
        super.draw(canvas)
        val text = label
        if (text.isNullOrBlank()) {
            return
        }

        // draw the line leading to the label
        canvas.drawLine(
            left,
            centerY,
            // the line is extended by the stroke width past the triangle tip
            anchorX - triangleHeight + strokeWidth,
            centerY,
            strokePaint
        )
        // The body starts exactly at the triangle base and both use the same fill paint, so they
        // render as one shape.
        canvas.drawRoundRect(
            anchorX,
            top,
            right,
            bottom,
            cornerRadius,
            cornerRadius,
            fillPaint,
        )
        // The text drawn next uses a baseline shifted by exactCenterY of the measured bounds,
        // which are relative to the baseline, so the glyphs sit vertically centered on centerY.
        canvas.drawPath(trianglePath, fillPaint)

        // draw altitude text in label
        canvas.drawText(
            text,
            anchorX + sidePadding,
            centerY - textBounds.exactCenterY(),
            textPaint,
        )
    }

    /**
     * centerY depends on the height, which is still 0 before the first layout.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateGeometry()
    }

}
