/*
 * Draws a vertical divider line with a handle drawable, placed at a fraction of the content width
 * between leftMargin and rightMargin, and reports that position to a PercentageListener as a
 * fraction of the whole view width. The position comes either from a full-view fraction through
 * percentage or from a touch x through setNewHandlePosition. Both clamp the value, then
 * setCurrentPercentage recomputes the geometry, redraws and notifies. computeHandleSize alone
 * derives handleX, handleBounds and the clamp limits, so size, margin and position changes all run
 * it. Nothing is drawn until a position has been set.
 */
package ch.admin.swisstopo.comparison

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import ch.admin.swisstopo.R
import app.extensions.dpToPx
import kotlin.math.roundToInt

class ComparisonDraggerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Vertical centre of the handle as a fraction of view height; onLayout also centres the
         * gesture exclusion band on it.
         */
        private const val HANDLE_HEIGHT_PERCENT = 0.75f
        /**
         * Multiple of the drawable's intrinsic width that the handle centre must keep from each
         * content edge; computeHandleSize turns it into minPercentage and maxPercentageOffset.
         */
        private const val HANDLE_DRAG_OFFSET = 0.8f
    }

    interface PercentageListener {
        fun onPercentageChanged(percentage: Float)
    }

    private val animationDuration = context.resources.getInteger(
        android.R.integer.config_mediumAnimTime
    ).toLong()

    private var animator: ValueAnimator? = null
    private var handleX = 0.0f
    /**
     * Position as a fraction of the content width, not of the view; null means unset, which
     * suppresses drawing, geometry updates and margin notifications.
     */
    private var currentPercentage: Float? = null
    private val handleDrawable = ContextCompat.getDrawable(context, R.drawable.ic_handle_comparison)
        ?: throw IllegalStateException("Drag handle drawable unavailable")

    private var leftMargin: Int = 0
    private var rightMargin: Int = 0
    var listener: PercentageListener? = null

    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.primary_1)
        style = Paint.Style.STROKE
        strokeWidth = 3.dpToPx.toFloat()
    }

    private var handleBounds: Rect = Rect(0, 0, 0, 0)

    /**
     * These defaults apply only until computeHandleSize first runs with a set position and a
     * positive content width.
     */
    private var minPercentage = 0.1f
    private var maxPercentageOffset = 0.1f

    private var gestureExclusionRect = Rect(0, 0, 0, 0)

    var percentage: Float
        get() {
            // Maps the content fraction to a full-view fraction: width 1000, margins 200 and 0,
            // content fraction 0.5 gives x 600 and returns 0.6.
            val contentWidth = width - leftMargin - rightMargin
            val contentX = leftMargin + (contentWidth * (currentPercentage ?: 0.0f))
            return contentX / width
        }
        set(value) {
            // Inverse of the getter: 0.6 with width 1000, left margin 200 and right margin 0 gives
            // (600 - 200) / 800 = 0.5 before clamping; without a positive content width the value
            // is used unchanged.
            val contentWidth = width - leftMargin - rightMargin
            val contentPercentage = if (contentWidth > 0) {
                (value * width - leftMargin) / contentWidth.toFloat()
            } else {
                value
            }
            // Clamping uses the limits from the previous computeHandleSize, since they are
            // refreshed only after the new value is stored.
            setCurrentPercentage(
                contentPercentage.coerceIn(
                    minPercentage,
                    1f - maxPercentageOffset
                ),
            )
        }

    private fun setCurrentPercentage(value: Float?) {
        currentPercentage = value
        computeHandleSize()
        invalidate()
        // The listener receives the full-view fraction from the getter, not the stored content
        // fraction.
        listener?.onPercentageChanged(percentage)
    }

    override fun onDraw(canvas: Canvas) {
        currentPercentage ?: return
        // reset canvas
        canvas.drawColor(Color.TRANSPARENT)
        // draw line
        canvas.drawLine(handleX, 0.0f, handleX, height.toFloat(), linePaint)
        // draw handle
        handleDrawable.bounds = handleBounds
        handleDrawable.draw(canvas)
    }

    /**
     * Inclusive check against the handle bounds on all four edges.
     */
    fun containsHandle(position: PointF): Boolean {
        return position.x >= handleBounds.left && position.x <= handleBounds.right &&
                position.y >= handleBounds.top && position.y <= handleBounds.bottom

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // From API 29 a full-width band around the handle row is excluded from system gestures so
        // edge swipes can reach the handle; height 1000 and a 48 px drawable give y 712 to 788.
        if (Build.VERSION.SDK_INT >= 29) {
            val y = handleYPosition
            val hitRectTopY = 0.8f * handleDrawable.intrinsicHeight
            gestureExclusionRect.set(
                0,
                (y - hitRectTopY).roundToInt(),
                width,
                (y + hitRectTopY).roundToInt()
            )
            systemGestureExclusionRects = listOf(gestureExclusionRect)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        computeHandleSize()
    }

    fun setNewHandlePosition(position: PointF) {
        val contentX = position.x
        val contentWidth = width - leftMargin - rightMargin
        // Touch x is mapped into the content range: x 500 with left margin 100 and content width
        // 800 gives 0.5.
        val percentage = (contentX - leftMargin) / contentWidth

        setCurrentPercentage(
            percentage.coerceIn(
                minPercentage,
                1f - maxPercentageOffset
            )
        )
    }

    val handleYPosition: Float
        get() = HANDLE_HEIGHT_PERCENT * height

    fun computeHandleSize() {
        // Without a position there is nothing to place, and the clamp limits stay as they were.
        val percentage = currentPercentage ?: return
        val contentWidth = width - leftMargin - rightMargin
        val availableWidth = contentWidth
        val contentX = leftMargin + (availableWidth * percentage)
        val contentY = handleYPosition
        val boundsX = 0.5f * handleDrawable.intrinsicWidth
        val boundsY = 0.5f * handleDrawable.intrinsicHeight
        handleX = contentX
        // The drawable is centred on the line at handleYPosition; a 48 px drawable at x 500, y 750
        // gets bounds 476, 726, 524, 774.
        handleBounds = Rect(
            (contentX - boundsX).roundToInt(),
            (contentY - boundsY).roundToInt(),
            (contentX + boundsX).roundToInt(),
            (contentY + boundsY).roundToInt()
        )
        // Guards the division; intrinsic width 50 over content width 800 gives 0.05, so the handle
        // stays between 5% and 95% of the content.
        if (contentWidth > 0) {
            minPercentage = HANDLE_DRAG_OFFSET * handleDrawable.intrinsicWidth / contentWidth
            maxPercentageOffset = HANDLE_DRAG_OFFSET * handleDrawable.intrinsicWidth / contentWidth
        }
    }

    fun setMargin(margin: Int, isLeft: Boolean, animate: Boolean = true) {
        if (animate) {
            // Ending the running animator first applies its final margin, so an unfinished
            // animation is completed rather than lost.
            animator?.end()
            ValueAnimator.ofInt(if (isLeft) leftMargin else rightMargin, margin).apply {
                duration = animationDuration
                interpolator = AccelerateDecelerateInterpolator()
                // Each frame re-enters setMargin without animation, so every intermediate margin
                // moves the handle and notifies the listener.
                addUpdateListener { setMargin(it.animatedValue as Int, isLeft, false) }
            }.also { animator = it }.start()
        } else {
            if (isLeft) leftMargin = margin else rightMargin = margin
            // The content fraction is kept, so the handle's on-screen x follows the margins and
            // the listener gets a new full-view fraction.
            if (currentPercentage != null) {
                invalidate()
                computeHandleSize()
                listener?.onPercentageChanged(percentage)
            }
        }
    }
}
