/*
 * Draws a tour's elevation profile as an Android view and turns touches on it into a selected
 * position along the tour. setData or setProfileData stores the raw distance-to-elevation map and
 * the waypoints, then calls updateData. updateData rescales every sample into a 0..1 by 0..1 space
 * and builds the axis labels. updatePath maps that space onto the plot rectangle, which depends on
 * view size and style, and builds the fill path and coloured line segments for draw. Whenever the
 * selection, current location, style or size changes, updatePath must run again, followed by
 * invalidate. onSizeChanged also builds the rounded-corner mask bitmap that draw applies last.
 */
package ch.admin.swisstopo.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.Waypoint
import ch.admin.swisstopo.app.shared.helpers.GraphHelper
import ch.admin.swisstopo.settings.UnitSettings
import ch.admin.swisstopo.markers.SelectionMarker
import ch.admin.swisstopo.markers.WaypointIcon
import ch.admin.swisstopo.markers.WaypointType
import ch.admin.swisstopo.text.NumericTextPaint
import ch.admin.swisstopo.util.DistanceFormatter
import ch.admin.swisstopo.util.WaypointLabel
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Built from XML. The style and padding integer attributes are read in init, and each must match
 * an enum id or construction throws.
 */
class TourProfileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context,
        attrs, defStyleAttr) {

    companion object {
        /**
         * Passed to GraphHelper as the wanted number of elevation ticks. The labels actually drawn
         * come from the returned bounds and step.
         */
        private const val YLABEL_COUNT = 5
        /**
         * The distance labels sit at i/5 of the width for i = 1..4, so four inner labels are drawn
         * at 20, 40, 60 and 80 percent.
         */
        private const val XLABEL_COUNT = 5
    }

    /**
     * FULL draws the grid, labels, line segments, selection, waypoints and location dot inside
     * padded bounds. PREVIEW fills the whole view with only the filled profile, then masks it.
     */
    enum class Style(val styleId: Int) { FULL(0), PREVIEW(1) ;
        companion object {
            /**
             * Maps the XML integer back to the enum. An unknown id throws IllegalArgumentException
             * instead of falling back to a default.
             */
            fun fromStyleId(id: Int): Style {
                return values().find { it.styleId == id }
                        ?: throw IllegalArgumentException("Invalid Style ID: $id")
            }
        }
    }

    /**
     * Chooses the left and right padding dimensions. With TIGHT, the selection line also runs up
     * to the view's top edge instead of stopping at graphTop.
     */
    enum class Padding(val paddingId: Int) { TIGHT(0), WIDE(1) ;
        companion object {
            fun fromPaddingId(id: Int): Padding {
                return values().find { it.paddingId == id }
                        ?: throw IllegalArgumentException("Invalid Padding ID: $id")
            }
        }
    }

    /**
     * Keys are distances into the tour and values are elevations, both in meters, since they are
     * multiplied by the meter-based scales. A HashMap has no order, which is why updateData sorts
     * the points.
     */
    private var elevationData: HashMap<Float, Float>? = null
    /**
     * Only carried into DragData. The x axis extent comes from the largest key in elevationData,
     * not from this value.
     */
    private var totalDistance = 0.0

    /**
     * Holds the waypoints left after setData drops intermediate control points. The first and last
     * are always kept.
     */
    private var waypoints: List<Waypoint>? = null

    private var style = Style.FULL
    private var padding = Padding.TIGHT

    /**
     * Called from every updatePath with the plot rectangle in view pixels, including when there is
     * no data to draw.
     */
    interface GridBoundsListener {
        fun onBoundsChanged(left: Float, top: Float, right: Float, bottom: Float)
    }

    private var paddingTop = 0f
    private var paddingRight = 0f
    private var paddingBottom = 0f
    private var paddingLeft = 0f
    private var unitLabelOffset = 0f
    private var backgroundRadius = 0f
    private var waypointRadius = 0f
    private var waypointStrokeSize = 0f
    private var selectionRadius = 0f
    private var selectionGlowRadius = 0f
    private var gridStrokeWidth = 0f
    /**
     * The plot rectangle and its size are recomputed by updatePath from width, height, style and
     * labelWidth. A zero width or height makes findProgressAt return null.
     */
    private var graphLeft = 0f
    private var graphTop = 0f
    private var graphRight = 0f
    private var graphBottom = 0f
    private var graphHeight = 0f
    private var graphWidth = 0f
    /**
     * yLabelX is the right edge of the right-aligned elevation labels. xLabelY is the vertical
     * centre of the distance labels, below the plot.
     */
    private var yLabelX = 0f
    private var xLabelY = 0f
    /**
     * Created in onSizeChanged at view size. draw composites it with DST_IN to cut the rounded
     * corners.
     */
    private lateinit var clipMask: Bitmap

    /**
     * Distance is a fraction of the largest key and elevation is a fraction of the tick range,
     * both measured from the bottom-left. The list is kept sorted by distance because elevationAt
     * binary-searches it.
     */
    private var elevationPoints: List<ProfilePoint> = emptyList()
    /**
     * Uses the same normalized space as elevationPoints. x is clamped to 0..1 and y is floored at
     * 0.
     */
    private var waypointPoints: List<ProfilePoint> = emptyList()
    /**
     * Each position is a 0..1 fraction of the plot height, counted from the bottom. draw flips it
     * to screen y.
     */
    private var yTicks: List<AxisLabel> = emptyList()
    private var xTicks: List<AxisLabel> = emptyList()

    /**
     * The closed fill area under the profile. While it is null, draw paints only the background.
     */
    private var profilePath: Path? = null
    /**
     * Each key is a fresh Path object for one stretch of the line. mutableMapOf keeps insertion
     * order, so segments are drawn from left to right.
     */
    private var segmentPaints: MutableMap<Path, Paint> = mutableMapOf()

    /**
     * Width of the widest elevation label. In FULL style it pushes graphLeft right so the labels
     * fit.
     */
    private var labelWidth = 0f
    /**
     * Holds the selected position as a 0..1 progress and a normalized elevation. It is null when
     * nothing is selected.
     */
    private var selection: Selection? = null

    /**
     * Uses the same 0..1 progress space as the points. null hides the location dot and changes how
     * segments are coloured.
     */
    private var currentLocationProgress: Float? = null

    /**  Used for editing tour */
    var isEditing: Boolean = false
    /**
     * Set by selectProgress. It is Start, End or Intermediate only when the selected progress
     * equals a waypoint's distance exactly.
     */
    private var selectionType: WaypointType = WaypointType.None

    /** Paints **/
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val primaryLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val activePrimaryPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val secondaryLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val activeSecondaryPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectionLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The same numeric text paint class is used for axis labels, the unit label and the mask fill.
     */
    private val yLabelPaint = NumericTextPaint(context, isInEditMode, false)
    private val unitLabelPaint = NumericTextPaint(context, isInEditMode, true)
    private val clipPaint = NumericTextPaint(context, isInEditMode, false)
    private val locationCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val locationBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * DST_IN keeps the pixels already drawn only where the mask bitmap is opaque, which rounds the
     * corners of everything beneath it.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Reused for every text measurement in draw, so no Rect is allocated per label.
     */
    private val textBounds = Rect()

    // Unit settings
    private var isMetric = false
    /**
     * Converts meters to kilometers or miles for the distance labels. elevationScale is 1 for
     * meters or the feet-per-meter factor.
     */
    private var distanceScale = 1f
    private var elevationScale = 1f

    private var elevationUnitLabel: String = ""
    private var distanceUnitLabel: String = ""

    /**
     * progress is 0..1 along the tour. elevation is in the normalized plot space that elevationAt
     * returns, not in meters.
     */
    private class Selection(val progress: Float, val elevation: Float)

    /**
     * Mutable so that updateData can rewrite each point's raw meters into normalized fractions in
     * place.
     */
    private class ProfilePoint(
        private var distance: Float,
        private var elevation: Float
    ) {
        fun getDistance(): Float {
            return distance
        }

        fun getElevation(): Float {
            return elevation
        }

        fun setDistance(distance: Float) {
            this.distance = distance
        }

        fun setElevation(elevation: Float) {
            this.elevation = elevation
        }
    }

    private class AxisLabel(private var position: Float, private var label: String) {
        fun getLabel(): String {
            return label
        }

        fun getPosition(): Float {
            return position
        }
    }

    /**
     * Immutable snapshot of the selection state, compared by value through the overrides below.
     */
    class DragData(
        private val isEditing: Boolean, private val totalDistance: Double,
        private val selectionProgress: Float,
        private val currentLocationProgress: Float?, private val selectionType: WaypointType?
    ) {

        fun getCurrentLocationProgress(): Float? {
            return currentLocationProgress
        }

        fun getSelectionProgress(): Float {
            return selectionProgress
        }

        fun getSelectionType(): WaypointType? {
            return selectionType
        }

        fun getTotalDistance(): Double {
            return totalDistance
        }

        fun isEditing(): Boolean {
            return isEditing
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DragData) return false

            if (isEditing != other.isEditing) return false
            // compareTo treats NaN as equal to itself and 0.0 as different from -0.0. This matches
            // hashCode, which hashes the bit pattern.
            if (totalDistance.compareTo(other.totalDistance) != 0) return false
            if (selectionProgress.compareTo(other.selectionProgress) != 0) return false
            // boxed equality, not IEEE comparison
            if ((currentLocationProgress as Any?) != (other.currentLocationProgress as Any?)) return false
            if (selectionType != other.selectionType) return false

            return true
        }

        /**
         * Uses the usual 31-multiplier combination. A null location or a null type contributes 0.
         */
        override fun hashCode(): Int {
            var result = if (isEditing) 1 else 0
            result = 31 * result + totalDistance.hashCode()
            result = 31 * result + selectionProgress.hashCode()
            result = 31 * result + (currentLocationProgress?.hashCode() ?: 0)
            result = 31 * result + (selectionType?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "TourProfileDragData(" +
                "isEditing=$isEditing, totalDistance=$totalDistance, selectionProgress=$selectionProgress, " +
                "currentLocationProgress=$currentLocationProgress, selectionType=$selectionType)"
        }
    }

    private var gridBoundsListener: GridBoundsListener? = null

    fun setGridBoundsChangeListener(listener: GridBoundsListener) {
        gridBoundsListener = listener
    }

    /**
     * Builds a new snapshot on each read, and is null while there is no selection.
     */
    val tourProfileDragData: DragData?
        get() = selection?.let { selection ->
            DragData(isEditing, totalDistance, selection.progress, currentLocationProgress, selectionType)
        }

    init {
        // A hardware layer gives the view its own offscreen buffer, so the DST_IN mask in draw
        // affects only this view's pixels and not what lies behind it.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        // The attributes come from the theme, and the TypedArray is recycled right after both
        // enums are read.
        context.theme.obtainStyledAttributes(attrs, R.styleable.TourProfileView, 0, 0).apply {
            style = getInteger(R.styleable.TourProfileView_style, 0).let { Style.fromStyleId(it) }
            padding = getInteger(R.styleable.TourProfileView_padding, 0).let { Padding.fromPaddingId(it) }
            recycle()
        }

        context.resources.apply {
            paddingTop = getDimensionPixelSize(R.dimen.profile_padding_top).toFloat()
            // TIGHT and WIDE pick different left and right dimensions, and these feed graphLeft,
            // graphRight and yLabelX in updatePath.
            paddingRight = when (padding) {
                Padding.TIGHT -> getDimensionPixelSize(R.dimen.profile_padding_right)
                Padding.WIDE -> getDimensionPixelSize(R.dimen.profile_padding_right_wide)
            }.toFloat()
            paddingBottom = getDimensionPixelSize(R.dimen.profile_padding_bottom).toFloat()
            paddingLeft = when (padding) {
                Padding.TIGHT -> getDimensionPixelSize(R.dimen.profile_padding_left_label)
                Padding.WIDE -> getDimensionPixelSize(R.dimen.profile_padding_left_label_wide)
            }.toFloat()
            unitLabelOffset = getDimensionPixelSize(R.dimen.profile_padding_top_unit_label).toFloat()
            backgroundRadius = getDimensionPixelSize(R.dimen.profile_background_radius).toFloat()
            waypointRadius = getDimensionPixelSize(R.dimen.profile_waypoint_radius).toFloat()
            waypointStrokeSize = getDimensionPixelSize(R.dimen.waypoint_stroke_size).toFloat()
            selectionRadius = getDimensionPixelSize(R.dimen.profile_selection_radius).toFloat()
            selectionGlowRadius = getDimensionPixelSize(R.dimen.profile_selection_glow_radius).toFloat()
            gridStrokeWidth = getDimensionPixelSize(R.dimen.profile_grid_stroke_width).toFloat()
        }

        // Sets metric defaults first. readUnitSettings then replaces the unit fields with the
        // stored setting.
        elevationPoints = emptyList()
        waypointPoints = emptyList()
        yTicks = emptyList()
        xTicks = emptyList()
        segmentPaints = mutableMapOf()
        isMetric = true
        distanceScale = 1f
        elevationScale = 1f
        elevationUnitLabel = context.getString(R.string.meters_above_sea_level_abbreviation)
        distanceUnitLabel = context.getString(R.string.unit_abbr_kilometers)
        selectionType = WaypointType.None
        // This is View.setElevation, the view's z-elevation for shadows, and has nothing to do
        // with the profile's elevations.
        setElevation(0F)
        // Unit settings
        readUnitSettings()
        /** Set paints */
        backgroundPaint.color = ContextCompat.getColor(context, R.color.profile_background)
        backgroundPaint.style = Paint.Style.FILL

        gridPaint.color = ContextCompat.getColor(context, R.color.profile_grid)
        gridPaint.style = Paint.Style.STROKE
        gridPaint.strokeWidth = gridStrokeWidth

        // PREVIEW fills with primary_1 and FULL fills with profile_fill. setProfileStyle repeats
        // this choice and must stay in step with it.
        fillPaint.color = if (style == Style.PREVIEW) ContextCompat.getColor(context, R.color.primary_1) else ContextCompat.getColor(
            context, R.color.profile_fill
        )
        fillPaint.style = Paint.Style.FILL

        primaryLinePaint.color = ContextCompat.getColor(context, R.color.profile_primary)
        primaryLinePaint.style = Paint.Style.STROKE
        primaryLinePaint.strokeWidth = context.resources.getDimensionPixelSize(
            R.dimen.profile_stroke_width
        ).toFloat()
        // A corner radius of half the stroke width rounds the joints between successive profile
        // samples.
        primaryLinePaint.pathEffect = android.graphics.CornerPathEffect(primaryLinePaint.strokeWidth / 2)

        activePrimaryPaint.color = ContextCompat.getColor(context, R.color.profile_primary)
        activePrimaryPaint.style = Paint.Style.STROKE
        activePrimaryPaint.strokeWidth = context.resources.getDimensionPixelSize(
            R.dimen.profile_active_stroke_width
        ).toFloat()
        activePrimaryPaint.pathEffect = android.graphics.CornerPathEffect(activePrimaryPaint.strokeWidth / 2)

        secondaryLinePaint.color = ContextCompat.getColor(context, R.color.profile_secondary)
        secondaryLinePaint.style = Paint.Style.STROKE
        secondaryLinePaint.strokeWidth = context.resources.getDimensionPixelSize(
            R.dimen.profile_stroke_width
        ).toFloat()
        // The radius uses primaryLinePaint's width, which comes from the same dimension as this
        // paint's own width, so both are equal.
        secondaryLinePaint.pathEffect = android.graphics.CornerPathEffect(primaryLinePaint.strokeWidth / 2)

        activeSecondaryPaint.color = ContextCompat.getColor(context, R.color.profile_secondary)
        activeSecondaryPaint.style = Paint.Style.STROKE
        activeSecondaryPaint.strokeWidth = context.resources.getDimensionPixelSize(
            R.dimen.profile_active_stroke_width
        ).toFloat()
        activeSecondaryPaint.pathEffect = android.graphics.CornerPathEffect(activeSecondaryPaint.strokeWidth / 2)

        bubblePaint.color = ContextCompat.getColor(context, R.color.profile_bubble)
        bubblePaint.style = Paint.Style.FILL

        selectionLinePaint.color = ContextCompat.getColor(context, R.color.content)
        selectionLinePaint.style = Paint.Style.STROKE
        selectionLinePaint.strokeWidth = context.resources.getDimensionPixelSize(
            R.dimen.profile_grid_stroke_width
        ).toFloat()

        yLabelPaint.color = ContextCompat.getColor(context, R.color.profile_label)
        yLabelPaint.style = Paint.Style.FILL
        // "tnum" selects tabular figures, so every digit has the same width and the right-aligned
        // numbers line up.
        yLabelPaint.setFontFeatureSettings("tnum")
        yLabelPaint.textSize = context.resources.getDimensionPixelSize(R.dimen.profile_label_size).toFloat()

        unitLabelPaint.color = ContextCompat.getColor(context, R.color.profile_unit_label)
        unitLabelPaint.style = Paint.Style.FILL
        unitLabelPaint.textSize = context.resources.getDimensionPixelSize(R.dimen.profile_label_size).toFloat()

        clipPaint.color = ContextCompat.getColor(context, R.color.white)
        clipPaint.style = Paint.Style.FILL
        clipPaint.setFontFeatureSettings("tnum")
        clipPaint.textSize = context.resources.getDimensionPixelSize(R.dimen.profile_label_size).toFloat()

        locationCirclePaint.color = ContextCompat.getColor(context, R.color.primary_1)
        locationCirclePaint.style = Paint.Style.FILL
        // The circle gets a drop shadow offset downward by spacing_very_small. The ring drawn over
        // it has no shadow.
        locationCirclePaint.setShadowLayer(
            context.getResources().getDimensionPixelSize(R.dimen.map_waypoint_shadow_radius).toFloat(),
            0F, context.getResources().getDimensionPixelSize(R.dimen.spacing_very_small).toFloat(),
            ContextCompat.getColor(context, R.color.profile_current_location_shadow)
        )

        locationBorderPaint.color = ContextCompat.getColor(context, R.color.white)
        locationBorderPaint.strokeWidth = waypointStrokeSize
        locationBorderPaint.style = Paint.Style.STROKE

        maskPaint.xfermode = android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN)
    }

    /**
     * Drops both the fill path and every segment. updatePath calls this first, so stale segments
     * never survive a rebuild.
     */
    private fun clearPath() {
        profilePath = null
        segmentPaints.clear()
    }

    /** Reads the unit setting and the scales and labels that follow from it. */
    private fun readUnitSettings() {
        isMetric = UnitSettings.getInstance(context).isMetric()
        distanceScale = if (isMetric) DistanceFormatter.kilometersPerMeter() else DistanceFormatter.milesPerMeter()
        elevationScale = if (isMetric) 1f else DistanceFormatter.feetPerMeter()
        elevationUnitLabel = if (isMetric) {
            context.getString(R.string.meters_above_sea_level_abbreviation)
        } else {
            context.getString(R.string.feet_above_sea_level_abbreviation)
        }
        distanceUnitLabel = if (isMetric) {
            context.getString(R.string.unit_abbr_kilometers)
        } else {
            context.getString(R.string.unit_abbr_miles)
        }
    }

    /**
     * Rebuilding the path removes the active highlight that the selection gave to its segment.
     */
    fun clearSelection() {
        selection = null
        updatePath()
        invalidate()
    }

    /**
     * Needs at least two samples. With fewer, all derived state is cleared and only the background
     * is drawn.
     */
    fun updateData() {
        readUnitSettings()
        val data = elevationData
        if (data == null || data.size <= 1) {
            elevationPoints = emptyList()
            waypointPoints = emptyList()
            yTicks = emptyList()
            xTicks = emptyList()
            clearPath()
            invalidate()
            return
        }

        val points = mutableListOf<ProfilePoint>()
        // Start at opposite extremes so that the first entry sets both values.
        var minElevation = Float.MAX_VALUE
        var maxElevation = -Float.MAX_VALUE
        var distance = 0f
        for (entry in data.entries) {
            points.add(ProfilePoint(entry.key, entry.value))
            // The largest key becomes the full x extent. For keys 0, 500 and 1000, the points
            // later land at 0, 0.5 and 1.
            distance = max(distance, entry.key)
            minElevation = min(minElevation, entry.value)
            maxElevation = max(maxElevation, entry.value)
        }

        // Bounds are passed in display units, so the ticks come out as round feet or meters.
        val ticks = GraphHelper.makeYTicksForElevation(
            minElevation.toDouble() * elevationScale,
            maxElevation.toDouble() * elevationScale,
            YLABEL_COUNT, !UnitSettings.getInstance(context).isMetric()
        )
        val yLabels = mutableListOf<AxisLabel>()
        val range = ticks.upperBound - ticks.lowerBound
        // The number of labels is range/step rounded, placed from lowerBound upward. With bounds
        // 400..800 and step 100, the labels read 400, 500, 600 and 700 at 0, 0.25, 0.5 and 0.75.
        // The upper bound itself is never labelled.
        for (i in 0 until (range / ticks.stepSize).roundToInt()) {
            val spacePart = ticks.stepSize * i
            val exactLabel = ticks.lowerBound + spacePart
            val place = (spacePart / range).toFloat()
            val label = AxisLabel(place, exactLabel.roundToInt().toString())
            yLabels.add(label)
        }

        val actualWidth = yLabels.map { yLabelPaint.measureText(it.getLabel()) }
        // Falls back to 0 when no label was made, so graphLeft then depends on padding alone.
        val labelWidth = if (actualWidth.isNullOrEmpty()) 0f else actualWidth.maxOrNull()!!

        val xLabels = mutableListOf<AxisLabel>()
        val unitAbbr = context.getString(if (isMetric) R.string.unit_abbr_kilometers else R.string.unit_abbr_miles)
        for (i in 1 until XLABEL_COUNT) {
            val place = i.toFloat() * 1f / XLABEL_COUNT
            // The label value is the fraction times the tour length in display units. A 10000 m
            // metric tour gives labels for 2, 4, 6 and 8 km.
            val label = place * distance * distanceScale
            val text = "${DistanceFormatter.distanceFormat().format(label)}$unitAbbr"
            xLabels.add(AxisLabel(place, text))
        }

        // Distance becomes a fraction of the longest key. Elevation is placed in the tick range:
        // 600 m with lowerBound 400 and range 400 gives 0.5.
        for (point in points) {
            point.setDistance(point.getDistance() / distance)
            // Convert elevation to graph space (leaving room for the plot line and orient origin at bottom-left)
            point.setElevation(((point.getElevation() * elevationScale - ticks.lowerBound) / range).toFloat())
        }
        // HashMap iteration order is arbitrary. Both elevationAt and updatePath need ascending
        // distance.
        if (points.size > 1) {
            points.sortBy { it.getDistance() }
        }

        // Build waypoint points
        val calculatedWaypointPoints = mutableListOf<ProfilePoint>()
        // Waypoints missing either metersIntoTour or elevation are skipped. They are then absent
        // from hit testing and drawing, and waypoint indices shift.
        waypoints?.forEach { waypoint ->
            val dist = waypoint.metersIntoTour
            val elev = waypoint.elevation
            if (dist != null && elev != null) {
                val x = (dist / distance).toFloat().coerceIn(0f, 1f)
                // y is floored at 0 but not capped at 1, so a waypoint higher than the tick range
                // would sit above the plot.
                val y = max(0.0, (elev * elevationScale - ticks.lowerBound) / range)
                calculatedWaypointPoints.add((ProfilePoint(x, y.toFloat())))
            }
        }

        // The new state is assigned only after everything is computed, then the path is rebuilt
        // for the new data.
        elevationPoints = points
        yTicks = yLabels
        this.labelWidth = labelWidth
        xTicks = xLabels
        waypointPoints = calculatedWaypointPoints
        updatePath()
        invalidate()
    }

    /**
     * Maps a touch to a 0..1 progress. Without coercion, any point outside the plot rectangle
     * returns null and clears the selection. y is only checked against the bounds. A successful
     * result does not set the selection; the caller passes it on to selectProgress.
     */
    fun findProgressAt(viewPositionX: Float, viewPositionY: Float, coerceToValid: Boolean): Float? {
        if (graphWidth == 0f || graphHeight == 0f || (
            !coerceToValid && (
                viewPositionX < graphLeft || viewPositionX > graphRight
                    ||
                    viewPositionY < graphTop || viewPositionY > graphBottom
                )
            )
        ) {
            selection = null
            return null
        }

        val viewProgress = (viewPositionX.coerceIn(graphLeft, graphRight) - graphLeft) / graphWidth
        // The snap window is the waypoint radius as a fraction of the width. With a 400 px plot
        // and a 12 px radius it is 0.03, so a touch at 0.52 near a waypoint at 0.5 returns exactly
        // 0.5.
        val snapDistance = waypointRadius / graphWidth
        // find returns the first match in list order, so when snap windows overlap the earlier
        // waypoint wins.
        val selectedWaypointPoint = waypointPoints.find {
            viewProgress >= it.getDistance() - snapDistance && viewProgress <= it.getDistance() + snapDistance
        }
        return selectedWaypointPoint?.getDistance() ?: viewProgress
    }

    /**
     * Layers are painted in order: background, then grid and labels, fill, line segments,
     * selection, waypoints, location dot, and finally the mask over everything.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // Draw background
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundRadius, backgroundRadius, backgroundPaint)
        if (profilePath == null) {
            return
        }

        if (style != Style.PREVIEW) {
            // Draw grid & labels
            yLabelPaint.textAlign = Paint.Align.RIGHT
            canvas.drawLine(graphLeft, graphBottom, graphRight, graphBottom, gridPaint)
            canvas.drawLine(graphRight, graphBottom, graphRight, graphTop, gridPaint)
            for (label in yTicks) {
                // Positions count up from the bottom, so 1 minus the position gives the distance
                // from graphTop.
                val y = graphTop + graphHeight * (1 - label.getPosition())
                canvas.drawLine(graphLeft, y, graphRight, y, gridPaint)
                yLabelPaint.getTextBounds(label.getLabel(), 0, label.getLabel().length, textBounds)
                // Subtracting the text's exact centre offset centres each label vertically on its
                // grid line.
                canvas.drawText(label.getLabel(), yLabelX, y - textBounds.exactCenterY(), yLabelPaint)
            }
            // The same paint is reused, centred, for the distance labels. The alignment is reset
            // to RIGHT at the start of every frame.
            yLabelPaint.textAlign = Paint.Align.CENTER
            for (label in xTicks) {
                val x = graphLeft + graphWidth * label.getPosition()
                canvas.drawLine(x, graphBottom, x, graphTop, gridPaint)
                yLabelPaint.getTextBounds(label.getLabel(), 0, label.getLabel().length, textBounds)
                canvas.drawText(label.getLabel(), x, xLabelY - textBounds.exactCenterY(), yLabelPaint)
            }
            unitLabelPaint.getTextBounds(elevationUnitLabel, 0, elevationUnitLabel.length, textBounds)
            canvas.drawText(
                elevationUnitLabel,
                paddingLeft, unitLabelOffset + textBounds.height(), unitLabelPaint
            )
        }

        // Draw path, paths, and bubbles
        profilePath?.let { path ->
            canvas.drawPath(path, fillPaint)
        }

        // If preview style, mask image and draw now
        if (style == Style.PREVIEW) {
            // The preview shows only the masked fill, with no line, markers or location.
            canvas.drawBitmap(clipMask, 0F, 0F, maskPaint)
            return
        }

        // draw line - selected by user
        for ((segmentPath, segmentPaint) in segmentPaints) {
            canvas.drawPath(segmentPath, segmentPaint)
        }

        selection?.let { selection ->
            val x = graphLeft + graphWidth * selection.progress
            val y = graphBottom - graphHeight * selection.elevation

            // With no location, the comparison is against 1, so the default paint is used. A
            // selection ahead of the current location gets a copy of the paint recoloured to
            // profile_primary.
            val paint = if (selection.progress > currentLocationProgress ?: 1f) {
                Paint(selectionLinePaint).apply { color = ContextCompat.getColor(context, R.color.profile_primary)
                }
            } else {
                selectionLinePaint
            }
            // In TIGHT padding the line reaches the view's top edge. In WIDE it stops at the plot
            // top.
            val lineTop = if (padding == Padding.TIGHT) 0f else graphTop
            canvas.drawLine(x, graphBottom, x, lineTop, paint)

            // With no location, the comparison is against 0, so any selection is drawn in the
            // primary colour.
            val selectionCircleColor = if (selection.progress >= currentLocationProgress ?: 0f) R.color.profile_primary else R.color.profile_secondary
            SelectionMarker(selectionGlowRadius, selectionRadius, waypointStrokeSize, ContextCompat.getColor(context, selectionCircleColor), ContextCompat.getColor(context, R.color.white))
                .draw(canvas, x, y)
        }

        // Draw edit waypoints
        waypointPoints.forEachIndexed { index, waypoint ->

            val pixelColor = if (waypoint.getDistance() >= currentLocationProgress ?: 0f) R.color.profile_primary else R.color.profile_secondary

            val icon = when (index) {
                0 -> WaypointIcon(context, waypointRadius, ContextCompat.getColor(context, pixelColor), iconResId = R.drawable.ic_waypoint_start)
                waypointPoints.lastIndex -> WaypointIcon(context, waypointRadius, ContextCompat.getColor(context, pixelColor), iconResId = R.drawable.ic_waypoint_end)
                else -> WaypointIcon(context, waypointRadius, ContextCompat.getColor(context, pixelColor), labelText = WaypointLabel.label(index - 1))
            }
            icon.draw(canvas, graphLeft + waypoint.getDistance() * graphWidth, graphBottom - waypoint.getElevation() * graphHeight)

        }

        // current location
        currentLocationProgress?.let { progress ->
            val x = graphLeft + progress * graphWidth
            // The dot sits on the interpolated profile height at the location's progress, not at
            // any recorded position.
            val elevation = elevationAt(progress.toDouble()).toFloat()
            val y = graphBottom - elevation * graphHeight
            canvas.drawCircle(x, y, waypointRadius, locationCirclePaint)
            // Insetting the ring by half its stroke keeps it inside the filled circle's radius.
            canvas.drawCircle(x, y, waypointRadius - waypointStrokeSize / 2, locationBorderPaint)
        }

        // mask image
        canvas.drawBitmap(clipMask, 0F, 0F, maskPaint)
    }

    /**
     * Returns the normalized elevation at a 0..1 progress by linear interpolation between
     * neighbouring samples. It requires a non-empty list and a progress no smaller than the first
     * point's distance.
     */
    fun elevationAt(progress: Double): Double {
        var pointBeforeIndex = elevationPoints.binarySearch(0, elevationPoints.size) { it.getDistance().compareTo(progress) }
        if (pointBeforeIndex < 0) {
            // No exact hit: use the point in front of the insertion point
            pointBeforeIndex = -(pointBeforeIndex + 1) - 1
        }
        // Past the last sample, both neighbours are the last point, so the last elevation is
        // returned.
        val pointAfterIndex = min(elevationPoints.size - 1, pointBeforeIndex + 1)

        val pointBefore = elevationPoints[pointBeforeIndex]
        val pointAfter = elevationPoints[pointAfterIndex]
        val distance = pointAfter.getDistance() - pointBefore.getDistance()
        // Continuing the example, (0.7 - 0.5) / 0.5 = 0.4 toward the next point. Two samples at
        // the same distance return the later one's elevation.
        val alphaAfter = if (distance > 0) (progress - pointBefore.getDistance()) / distance else 1.0
        val alphaBefore = 1 - alphaAfter
        return (alphaBefore * pointBefore.getElevation()) + (alphaAfter * pointAfter.getElevation())
    }

    /**
     * The bounds are computed and reported before the data check, so the listener and
     * findProgressAt still see the current plot rectangle when there is no profile.
     */
    private fun updatePath() {
        clearPath()
        when (style) {
            Style.PREVIEW -> {
                graphLeft = 0F
                graphTop = 0F
                graphRight = width.toFloat()
                graphBottom = height.toFloat()
                graphHeight = graphBottom - graphTop
                graphWidth = graphRight - graphLeft
                yLabelX = 0F
                xLabelY = 0F
            }
            Style.FULL -> {
                // The padding sits on both sides of the labels. The labels end at graphLeft -
                // paddingLeft, and the distance labels are centred half a bottom padding below the
                // plot.
                graphLeft = 2 * paddingLeft + labelWidth
                graphTop = paddingTop
                graphRight = width - paddingRight
                graphBottom = height.toFloat() - paddingBottom
                graphHeight = graphBottom - graphTop
                graphWidth = graphRight - graphLeft
                yLabelX = graphLeft - paddingLeft
                xLabelY = graphBottom + paddingBottom * 0.5F
            }
        }
        gridBoundsListener?.onBoundsChanged(graphLeft, graphTop, graphRight, graphBottom)
        // A line needs two points. updateData guarantees this for real data, but this can run
        // before any data is set.
        if (elevationPoints.size <= 1) {
            return
        }
        val first = elevationPoints.first()
        val last = elevationPoints.last()
        // A missing location falls back to the start, and a missing selection falls back to the
        // location. The fallbacks collapse under distinct.
        val currentLoc = currentLocationProgress ?: first.getDistance()
        val selectionLoc = selection?.progress ?: currentLoc

        // The sorted breakpoints become consecutive intervals. For start 0, location 0.3,
        // selection 0.6 and end 1 this gives (0,0.3), (0.3,0.6) and (0.6,1). With neither set
        // there is one interval, (0,1).
        val locationPoints = listOf(first.getDistance(), last.getDistance(), currentLoc, selectionLoc)
            .distinct().sorted().zipWithNext().toMutableList()

        val currentProgress = currentLocationProgress
        val selectionProgress = selection?.progress

        // create line path from elevationPoints, color based on progress
        var path = Path()
        var segmentPath = Path()
        // Both paths start at the first sample. The loop adds it again as a zero-length step.
        var x = graphLeft + first.getDistance() * graphWidth
        var y = graphBottom - first.getElevation() * graphHeight
        path.moveTo(x, y)
        segmentPath.moveTo(x, y)
        elevationPoints.forEach {
            x = graphLeft + it.getDistance() * graphWidth
            y = graphBottom - it.getElevation() * graphHeight
            path.lineTo(x, y)
            segmentPath.lineTo(x, y)

            // A segment closes at the first sample at or beyond its interval's end, so colour
            // changes snap to sample positions rather than to the exact breakpoint.
            if (locationPoints.isNotEmpty() && it.getDistance() >= locationPoints.first().second) {
                val start = locationPoints.first().first
                val end = locationPoints.first().second

                // Example: with location 0.3 and selection 0.6, the intervals (0,0.3], (0.3,0.6]
                // and (0.6,1] get secondary, active primary and primary. With the selection at 0.3
                // and the location at 0.6 they get secondary, active secondary and primary.
                segmentPaints[segmentPath] = when {
                    selectionProgress == null -> when {
                        currentProgress != null && start < currentProgress && currentProgress <= end -> secondaryLinePaint
                        else -> primaryLinePaint
                    }

                    currentProgress == null -> when {
                        start < selectionProgress && selectionProgress <= end -> activePrimaryPaint
                        else -> primaryLinePaint
                    }

                    selectionProgress > currentProgress -> when {
                        start < currentProgress && currentProgress <= end -> secondaryLinePaint
                        start < selectionProgress && selectionProgress <= end -> activePrimaryPaint
                        else -> primaryLinePaint
                    }

                    else -> when {
                        start < selectionProgress && selectionProgress <= end -> secondaryLinePaint
                        start < currentProgress && currentProgress <= end -> activeSecondaryPaint
                        else -> primaryLinePaint
                    }
                }

                // Each segment needs its own Path object because the map keys on the object, and
                // the new segment begins where the last one ended.
                segmentPath = Path()
                segmentPath.moveTo(x, y)
                locationPoints.removeFirst()
            }
        }
        // Closing down to the bottom corners assumes the last sample is at the right edge. It is,
        // because distances are divided by the largest key.
        path.lineTo(graphRight, graphBottom)
        path.lineTo(graphLeft, graphBottom)
        path.close()
        profilePath = path
    }

    /**
     * Takes a 0..1 progress and returns it unchanged, or returns null when there is no profile.
     */
    fun selectProgress(progress: Double): Double? {
        if (elevationPoints.isEmpty()) {
            selection = null
            return null
        }

        // Exact float equality recognizes a waypoint only when progress came from one, such as the
        // snapped value from findProgressAt.
        val waypoint = waypointPoints.find { it.getDistance() == progress.toFloat() }
        val waypointIndex = waypointPoints.indexOf(waypoint)

        // The first intermediate waypoint gets label(0), matching how draw labels its icon.
        selectionType = when (waypointIndex) {
            -1 -> WaypointType.None
            0 -> WaypointType.Start
            waypointPoints.lastIndex -> WaypointType.End
            else -> WaypointType.Intermediate(WaypointLabel.label(waypointIndex-1))
        }

        // Stores the normalized height, not meters, because draw uses it directly as a plot
        // fraction.
        val elevation = elevationAt(progress)
        selection = Selection(progress.toFloat(), elevation.toFloat())
        updatePath()
        invalidate()
        return progress
    }

    /**
     * A new mask is made on every size change: an opaque rounded rect on a transparent bitmap. The
     * path is rebuilt because the bounds depend on width and height.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        clipMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val maskCanvas = Canvas(clipMask)
        maskCanvas.drawRoundRect(
            0F, 0F, maskCanvas.width.toFloat(), maskCanvas.height.toFloat(), 1 * backgroundRadius,
            1 * backgroundRadius, clipPaint
        )

        updatePath()
    }

    /**
     * The first and last waypoints are always kept, and control points between them are dropped.
     * Five waypoints with index 2 as a control point leave four. An empty list keeps nothing, and
     * null stays null.
     */
    fun setData(totalDistance: Double, elevationData: HashMap<Float, Float>?, waypoints: ArrayList<Waypoint>?) {
        this.totalDistance = totalDistance
        this.elevationData = elevationData
        val lastIndex = waypoints?.size?.minus(1) ?: 0
        val startLoopIndex = 0
        val endLoopIndex = startLoopIndex + lastIndex
        val filteredWaypoints = waypoints?.filterIndexed { index, waypoint ->
            // never skip start and end
            if (index == startLoopIndex || index == endLoopIndex) {
                true
            } else {
                !waypoint.isControlPoint
            }
        }
        this.waypoints = filteredWaypoints

        updateData()
    }

    /**
     * Takes a 0..1 progress in the same space as the points. The path is rebuilt because the
     * location is a colour breakpoint.
     */
    fun setCurrentLocationProgress(progress: Double?) {
        currentLocationProgress = progress?.toFloat()
        updatePath()
        invalidate()
    }

    /** Like [setData], with the profile line in [color] (the tour's colour on the story sticker). */
    fun setProfileData(tourDistance: Double, elevationValues: HashMap<Float, Float>?, waypoints: ArrayList<Waypoint>?, color: Int) {
        // segmentPaints holds these same Paint objects, so the new colour shows on every primary
        // segment at the next draw. The secondary paints keep their resource colour.
        primaryLinePaint.color = color
        activePrimaryPaint.color = color
        setData(tourDistance, elevationValues, waypoints)
    }

    /** Switches between the full profile and the small preview; redraws only when it changes. */
    fun setProfileStyle(newStyle: Style) {
        // The early return avoids recolouring and rebuilding when the style has not changed.
        if (style == newStyle) return
        style = newStyle
        // Repeats the fill colour choice made in init for the new style.
        fillPaint.color = if (style == Style.PREVIEW) ContextCompat.getColor(context, R.color.primary_1) else ContextCompat.getColor(
            context, R.color.profile_fill
        )
        // The bounds must be recomputed because PREVIEW spans the whole view while FULL uses
        // padding and label space.
        updatePath()
        invalidate()
    }
}
