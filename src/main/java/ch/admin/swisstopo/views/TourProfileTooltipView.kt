/*
 * Draws a tooltip bubble above a tour elevation profile, with a downward pointer that follows the
 * selected point on the profile grid. A TourProfileView feeds it drag data through
 * setTourProfileDragData and grid edges through onBoundsChanged; both store state and call
 * invalidate. Each onDraw then recomputes the vertical layout from the view height and draws the
 * background, pointer and content in that order. The content is laid out left to right: each draw
 * helper takes a starting x and returns the right edge it reached, which becomes the next start.
 * The colours depend on whether the selection lies ahead of or behind the current location.
 */
package ch.admin.swisstopo.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import ch.admin.swisstopo.util.DistanceFormatter
import ch.admin.swisstopo.settings.UnitSettings
import ch.admin.swisstopo.text.NumericTextPaint
import ch.admin.swisstopo.markers.WaypointIcon
import ch.admin.swisstopo.markers.WaypointType
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.begleiter.Begleiter
import ch.admin.swisstopo.views.TourProfileTooltipView.TooltipState.NO_SELECTION_NO_LOCATION
import ch.admin.swisstopo.views.TourProfileTooltipView.TooltipState.SELECTION_BACKWARD_OF_LOCATION
import ch.admin.swisstopo.views.TourProfileTooltipView.TooltipState.SELECTION_FORWARD_OF_LOCATION
import ch.admin.swisstopo.views.TourProfileTooltipView.TooltipState.SELECTION_WITHOUT_LOCATION
import kotlin.math.max
import kotlin.math.min

class TourProfileTooltipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), TourProfileView.GridBoundsListener {

    /**
     * Chosen by tooltipState. Only SELECTION_FORWARD_OF_LOCATION changes colours;
     * SELECTION_BACKWARD_OF_LOCATION also changes the icon order. The other two values use the
     * default look.
     */
    enum class TooltipState {
        SELECTION_FORWARD_OF_LOCATION,
        SELECTION_BACKWARD_OF_LOCATION,
        SELECTION_WITHOUT_LOCATION,
        NO_SELECTION_NO_LOCATION
    }

    private val mediumSpacing: Float =
        context.resources.getDimensionPixelSize(R.dimen.spacing_medium).toFloat()
    private val smallSpacing: Float =
        context.resources.getDimensionPixelSize(R.dimen.spacing_small).toFloat()
    /**
     * Gap between an icon and its text; it reads the same dimension as smallSpacing.
     */
    private val textPadding: Float =
        context.resources.getDimensionPixelSize(R.dimen.spacing_small).toFloat()
    private val cornerRadius: Float =
        context.resources.getDimensionPixelSize(R.dimen.profile_tooltip_corner_radius).toFloat()
    private val waypointRadius: Float =
        context.resources.getDimensionPixelSize(R.dimen.profile_waypoint_radius).toFloat()
    private val triangleHeight: Float =
        context.resources.getDimensionPixelSize(R.dimen.profile_tooltip_triangle_height).toFloat()
    // Half the base of the pointer triangle: height / sqrt(3)
    private val triangleHalfWidth = triangleHeight / 1.732f

    /**
     * Shared default fill for the bubble and pointer. Methods that need another colour copy it
     * instead of changing it.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.content)
        style = Paint.Style.FILL
    }

    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.white)
        style = Paint.Style.FILL
    }

    /**
     * "tnum" requests tabular figures so every digit has the same width, which keeps the text from
     * jittering as the numbers change during a drag.
     */
    private val textPaint = NumericTextPaint(context, isInEditMode, false).apply {
        color = ContextCompat.getColor(context, R.color.white)
        setFontFeatureSettings("tnum")
        textSize = context.resources.getDimensionPixelSize(R.dimen.small_text_size).toFloat()
    }

    /**
     * Must be assigned before the first draw that has drag data and is not editing, or reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var begleiter: Begleiter
    private val unitSettings = UnitSettings.from(context)
    /**
     * The bubble's bottom edge in view pixels, set by computeBounds. The pointer occupies the
     * strip between this value and the view height.
     */
    private var tooltipBottom = 0f
    private var gridLeft = 0f
    private var gridRight = 0f
    private var innerHeight = 0f
    /**
     * Selection progress as a fraction of the grid width; it positions the pointer horizontally.
     */
    private var dragFraction: Float = 0f
    private var dragData: TourProfileView.DragData? = null
    private var selectionState: TooltipState = NO_SELECTION_NO_LOCATION

    private val tooltipState: TooltipState
        get() {
            val selectionProgress = dragData?.getSelectionProgress() ?: 0f
            val currentLocationProgress = dragData?.getCurrentLocationProgress() ?: 1f
            if (dragData?.getSelectionProgress() != null && dragData?.getCurrentLocationProgress() == null) {
                return SELECTION_WITHOUT_LOCATION
            }
            return when {
                selectionProgress > currentLocationProgress -> SELECTION_FORWARD_OF_LOCATION
                selectionProgress < currentLocationProgress -> SELECTION_BACKWARD_OF_LOCATION
                else -> NO_SELECTION_NO_LOCATION
            }
        }

    /**
     * Caches the fraction and state here so the draw methods read fixed values instead of querying
     * dragData again. With null data, the fraction falls back to 0.
     */
    fun setTourProfileDragData(dragData: TourProfileView.DragData?) {
        this.dragData = dragData
        this.dragFraction = dragData?.getSelectionProgress() ?: 0f
        this.selectionState = tooltipState
        invalidate()
    }

    /**
     * Only the horizontal edges are kept, because the pointer moves along x alone.
     */
    override fun onBoundsChanged(left: Float, top: Float, right: Float, bottom: Float) {
        this.gridLeft = left
        this.gridRight = right
        invalidate()
    }

    /**
     * Must run before any drawing, since every draw method reads tooltipBottom and innerHeight,
     * and both depend on the current height. For example, height 60, triangleHeight 8 and
     * smallSpacing 4 give tooltipBottom 52 and innerHeight 44.
     */
    fun computeBounds() {
        tooltipBottom = height.toFloat() - triangleHeight
        innerHeight = tooltipBottom - 2 * smallSpacing
    }

    fun drawBackground(canvas: Canvas) {
        // A copy is made so the colour change does not leak into the shared fillPaint used by the
        // other states.
        val tooltipBackgroundPaint = when (selectionState) {
            SELECTION_FORWARD_OF_LOCATION -> Paint(fillPaint).also {
                it.color = ContextCompat.getColor(context, R.color.profile_primary)
            }
            else -> fillPaint
        }
        canvas.drawRoundRect(
            0f,
            0f,
            width.toFloat(),
            tooltipBottom,
            cornerRadius, cornerRadius, tooltipBackgroundPaint
        )
    }

    fun drawTooltipContent(canvas: Canvas) {
        // Without drag data, only the background and pointer appear.
        val dragData = dragData ?: return
        var currentX = mediumSpacing
        currentX = drawWaypointIcon(canvas, currentX)

        val isMetric = unitSettings.isMetric
        if (dragData.isEditing()) {
            // Show only distance to selection
            val distance = dragData.getTotalDistance() * dragData.getSelectionProgress()
            val displayedDistance = DistanceFormatter.formatDistance(context, distance, isMetric, true)
            drawTextLeftAligned(canvas, displayedDistance, currentX + textPadding)
        } else {
            // Ordering with min and max makes the estimate span the same interval whether the
            // selection is ahead of or behind the location. A missing location counts as progress
            // 0, which is the tour start.
            val startProgress = min(
                dragData.getCurrentLocationProgress() ?: 0f, dragData.getSelectionProgress()
            ).toDouble()
            val endProgress = max(
                dragData.getCurrentLocationProgress() ?: 0f, dragData.getSelectionProgress()).toDouble()
            val estimate = begleiter.getEstimate(startProgress, endProgress)
            val displayedDistance = DistanceFormatter.formatDistance(context, estimate.distance, isMetric, true)
            val displayedAscent = DistanceFormatter.formatAltitude(context, estimate.ascent, isMetric)
            val displayedDescent = DistanceFormatter.formatAltitude(context, estimate.descent, isMetric)
            val displayedDuration = DistanceFormatter.formatDuration(context, estimate.duration)

            // Each item starts mediumSpacing after the right edge returned by the previous one.
            // The duration alone is anchored to the right edge of the view.
            currentX = drawTextLeftAligned(canvas, displayedDistance, currentX + textPadding)
                .plus(mediumSpacing)
            currentX = drawIconWithText(canvas, displayedAscent, R.drawable.ic_ascent, currentX)
                .plus(mediumSpacing)
            drawIconWithText(canvas, displayedDescent, R.drawable.ic_descent, currentX)
            drawTextRightAligned(canvas, displayedDuration, width - mediumSpacing)
        }
    }

    /**
     * The left edge is right minus (bounds.right + bounds.left), so the glyphs end at right
     * including their left bearing. The baseline at half the bubble plus half the text height
     * centres the text vertically. The method returns the left edge it used.
     */
    fun drawTextRightAligned(canvas: Canvas, text: String, right: Float): Float {
        val bounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, bounds)
        val x = right - (bounds.right + bounds.left)
        canvas.drawText(text, x, tooltipBottom / 2 + bounds.height() / 2, textPaint)
        return x
    }

    /**
     * Returns the end of the drawn glyphs, left + bounds.right, so the caller can place the next
     * item.
     */
    fun drawTextLeftAligned(canvas: Canvas, text: String, left: Float): Float {
        val bounds = Rect()
        val x = left
        textPaint.getTextBounds(text, 0, text.length, bounds)
        canvas.drawText(text, x, tooltipBottom / 2 + bounds.height() / 2, textPaint)
        return x + bounds.right
    }

    fun drawIconWithText(canvas: Canvas, text: String, iconRes: Int, left: Float): Float {
        var currentX = left
        // The icon is a fixed waypoint-diameter wide, but its height follows the inner box, from
        // smallSpacing to tooltipBottom − smallSpacing.
        val iconDiameter = waypointRadius * 2
        val icon = ContextCompat.getDrawable(context, iconRes)
        if (icon != null) {
            DrawableCompat.setTint(icon, iconPaint.color)
            icon.setBounds(
                currentX.toInt(), smallSpacing.toInt(),
                (currentX + iconDiameter).toInt(), (tooltipBottom - smallSpacing).toInt()
            )
            icon.draw(canvas)
        }
        // The method advances by the icon width even when the drawable could not be loaded, so the
        // text column stays put.
        currentX += iconDiameter
        val bounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, bounds)
        canvas.drawText(text, currentX + textPadding, tooltipBottom / 2 + bounds.height() / 2, textPaint)
        return currentX + textPadding + bounds.right
    }

    fun drawPointer(canvas: Canvas) {
        val fill = when (selectionState) {
            SELECTION_FORWARD_OF_LOCATION -> Paint(fillPaint).also {
                it.color = ContextCompat.getColor(context, R.color.profile_primary)
            }
            else -> fillPaint
        }
        // Maps the selection fraction onto the grid span. For example, gridLeft 40, gridRight 440
        // and fraction 0.5 give centerX 240.
        val centerX = gridLeft + dragFraction * (gridRight - gridLeft)
        val pointerPath = Path()
        // The base lies on the bubble's bottom edge and the apex reaches tooltipBottom +
        // triangleHeight, which is the view's bottom.
        pointerPath.moveTo(centerX - triangleHalfWidth, tooltipBottom)
        pointerPath.lineTo(centerX + triangleHalfWidth, tooltipBottom)
        pointerPath.lineTo(centerX, tooltipBottom + triangleHeight)
        pointerPath.close()
        canvas.drawPath(pointerPath, fill)
    }

    fun drawWaypointIcon(canvas: Canvas, left: Float): Float {
        // Add icon
        val color = when (selectionState) {
            SELECTION_FORWARD_OF_LOCATION -> R.color.profile_primary
            else -> R.color.profile_secondary
        }
        // Start, End and Intermediate get a white symbol on the state colour, and Intermediate
        // shows its label as text. Any other type, including null data, falls back to a white
        // target on a transparent background.
        val waypoint = when (val selectionType = dragData?.getSelectionType()) {
            WaypointType.Start -> WaypointIcon(
                context, waypointRadius,
                ContextCompat.getColor(context, R.color.white),
                ContextCompat.getColor(context, color),
                R.drawable.ic_waypoint_start
            )
            WaypointType.End -> WaypointIcon(
                context, waypointRadius,
                ContextCompat.getColor(context, R.color.white),
                ContextCompat.getColor(context, color),
                R.drawable.ic_waypoint_end
            )
            is WaypointType.Intermediate -> WaypointIcon(
                context, waypointRadius,
                ContextCompat.getColor(context, R.color.white),
                ContextCompat.getColor(context, color),
                text = selectionType.label
            )
            else -> WaypointIcon(
                context, waypointRadius,
                ContextCompat.getColor(context, android.R.color.transparent),
                ContextCompat.getColor(context, R.color.white),
                R.drawable.ic_waypoint_target
            )
        }
        // Centre of the inner box, which lies between the two smallSpacing margins.
        val centerY = smallSpacing + innerHeight / 2

        // Moving forward places the direction arrow before the waypoint, and moving backward
        // places it after. Either way the method returns the right edge of the last icon drawn, so
        // the text can start there.
        return when (selectionState) {
            SELECTION_FORWARD_OF_LOCATION -> {
                var currentX = left
                // Begleiter icon
                val arrow = ContextCompat.getDrawable(context, R.drawable.ic_begleiter_tooltip_forward)
                if (arrow != null) {
                    DrawableCompat.setTint(arrow, iconPaint.color)
                    arrow.setBounds(
                        currentX.toInt(), smallSpacing.toInt(),
                        (currentX + arrow.intrinsicWidth).toInt(),
                        (tooltipBottom - smallSpacing).toInt()
                    )
                    arrow.draw(canvas)
                    // The method advances only when the arrow drawable exists.
                    currentX += arrow.intrinsicWidth
                }
                // Waypoint icon
                waypoint.draw(canvas, currentX + waypointRadius, centerY)
                currentX + 2 * waypointRadius
            }
            SELECTION_BACKWARD_OF_LOCATION -> {
                var currentX = left
                // Waypoint icon
                waypoint.draw(canvas, currentX + waypointRadius, centerY)
                currentX += 2 * waypointRadius
                // Begleiter icon
                val arrow = ContextCompat.getDrawable(context, R.drawable.ic_begleiter_tooltip_backward)
                if (arrow != null) {
                    DrawableCompat.setTint(arrow, iconPaint.color)
                    arrow.setBounds(
                        currentX.toInt(), smallSpacing.toInt(),
                        (currentX + arrow.intrinsicWidth).toInt(),
                        (tooltipBottom - smallSpacing).toInt()
                    )
                    arrow.draw(canvas)
                    currentX += arrow.intrinsicWidth
                }
                currentX
            }
            else -> {
                // Only waypoint icon
                waypoint.draw(canvas, left + waypointRadius, centerY)
                left + 2 * waypointRadius
            }
        }
    }

    /**
     * Drawing order sets the stacking: the pointer shares the bubble's colour and sits below it,
     * and the content is painted last, over the background.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        computeBounds()
        drawBackground(canvas)
        drawPointer(canvas)
        drawTooltipContent(canvas)
    }
}
