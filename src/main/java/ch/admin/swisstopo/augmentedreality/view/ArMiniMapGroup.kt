/*
 * Shows a map view inside a circular frame. It paints a white disc, clips the child map to a
 * slightly smaller circle and draws heading and point markers at the center. setMiniMapMode
 * switches between two sizes by moving a guideline in the parent layout and fading the markers.
 * initMapOverlays must be called before appOverlayHandler is read, because the controller behind
 * it is lateinit. setMiniMapAngle and setMiniMapPosition forward to the map camera, and
 * onSizeChanged builds the clip circle that dispatchDraw applies.
 */
package ch.admin.swisstopo.augmentedreality.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import ch.admin.geo.openswissmaps.view.SwisstopoMapView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.MapViewCallback
import ch.admin.swisstopo.app.shared.map.SwisstopoAppOverlayHandler
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import app.map.MapLayerListener
import app.map.MapViewController2
import ch.admin.swisstopo.app.ar.minimap.ArMinimapMode
import app.util.dpToPx
import kotlin.math.min
import kotlin.math.roundToInt

class ArMiniMapGroup(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Fills the disc behind the map; because the clip circle is 2 dp smaller, a white ring shows
     * around the map.
     */
    private val circlePaint = Paint().apply {
        color = context.getColor(R.color.white)
        strokeWidth = 4.dpToPx()
        style = Paint.Style.FILL
    }

    private var clipPath: Path? = null

    private val headingDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_minimap_heading_image, context.theme)!!
    private val pointDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_minimap_point_image, context.theme)!!
    /**
     * Built with this group's attributes and stretched to fill it.
     */
    val mapView: SwisstopoMapView = SwisstopoMapView(context, attrs).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * Reading appOverlayHandler before initMapOverlays throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapOverlayHandler: MapViewController2

    val appOverlayHandler: SwisstopoAppOverlayHandler
        get() = mapOverlayHandler.overlayHandler

    private var rotationAngle = 0f

    init {
        // Clears the flag that lets a ViewGroup skip its own drawing pass.
        setWillNotDraw(false)
        addView(mapView)
        // The map ignores touches until setMapInteractionEnabled(true) is called.
        mapView.touchEnabled = false
        // The ripple foreground is only set if the drawable resolves.
        ResourcesCompat.getDrawable(resources, R.drawable.ripple_circular_dark, context.theme)?.also { ripple ->
            foreground = ripple
        }
    }

    /**
     * Sets the minimap mode.
     * @param animated If true, will play an animation.
     */
    fun setMiniMapMode(mode: ArMinimapMode, animated: Boolean) {
        // Deferred until this view is attached and can reach its parent; requireViewById throws if
        // the guideline is not in the parent.
        post {
            val guideline = (parent as ViewGroup).requireViewById<Guideline>(R.id.ar_map_guideline_mini_map_max_size)
            miniMapMode = mode
            // LARGE runs 0 to 1 (markers opaque, large map), and every other mode runs 1 to 0.
            val start = if (mode == ArMinimapMode.LARGE) 0f else 1f
            val end = 1f - start
            // Any running animation is cancelled so that it cannot overwrite the immediate values.
            if (!animated) {
                animator?.cancel()
                pointDrawable.alpha = (end * 255).roundToInt()
                headingDrawable.alpha = (end * 255).roundToInt()
                // The guideline end is interpolated from 84 dp to 270 dp; for example, 0.5 gives
                // 84 + 0.5 * 186 = 177 dp.
                guideline.setGuidelineEnd((84 + end * (270 - 84)).dpToPx().roundToInt())
                invalidate()
                return@post
            }
            animator?.cancel()
            // Each frame applies the same mapping as the immediate path: value times 255 for
            // marker alpha (0.5 gives 128) and 84 to 270 dp for the guideline.
            animator = ValueAnimator.ofFloat(start, end).apply {
                addUpdateListener {
                    val alpha = it.animatedValue as Float
                    pointDrawable.alpha = (alpha * 255).roundToInt()
                    headingDrawable.alpha = (alpha * 255).roundToInt()
                    guideline.setGuidelineEnd((84 + alpha * (270 - 84)).dpToPx().roundToInt())
                    invalidate()
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator) {}
                    override fun onAnimationEnd(p0: Animator) {
                        // Also runs after cancel(), which ValueAnimator follows with
                        // onAnimationEnd, so the field is cleared before the next animator is
                        // assigned.
                        animator = null
                    }
                    override fun onAnimationCancel(p0: Animator) {}
                    override fun onAnimationRepeat(p0: Animator) {}
                })
                duration = 250
                interpolator = AccelerateDecelerateInterpolator()
                start()
            }
        }
    }

    /**
     * Only one size animation runs at a time; both paths of setMiniMapMode cancel it first.
     */
    private var animator: ValueAnimator? = null

    /**
     * Draws a circle filling the view, the clipped map and the position drawables on top.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val centerX = canvas.width * .5f
        val centerY = canvas.height * .5f

        // draw circle
        canvas.save()
        // The radius is half the smaller canvas side, so the disc touches the nearer edges.
        canvas.drawCircle(
            centerX,
            centerY,
            min(canvas.width * .5f, canvas.height * .5f),
            circlePaint
        )

        // The clip applies only to the children, so the map is cut to the circle while the disc
        // stays whole.
        canvas.save()
        val actualClipPath = clipPath
        if (actualClipPath != null) {
            canvas.clipPath(actualClipPath)
        }
        super.dispatchDraw(canvas)
        canvas.restore()

        canvas.save()
        canvas.translate(width * 0.5f, height * 0.5f) // find center
        canvas.rotate(-rotationAngle) // rotate around center
        canvas.restore()

        // The markers are clipped to the same circle; this clip stays on the outermost saved state
        // until the final restore.
        actualClipPath?.let { canvas.clipPath(it) }

        // Both markers are drawn at their intrinsic size centered on the canvas, with their alpha
        // set by the mode.
        headingDrawable.setBounds(
            (centerX - headingDrawable.intrinsicWidth * .5f).roundToInt(),
            (centerY - headingDrawable.intrinsicHeight * .5f).roundToInt(),
            (centerX + headingDrawable.intrinsicWidth * .5f).roundToInt(),
            (centerY + headingDrawable.intrinsicHeight * .5f).roundToInt()
        )
        headingDrawable.draw(canvas)
        pointDrawable.setBounds(
            (centerX - pointDrawable.intrinsicWidth * .5f).roundToInt(),
            (centerY - pointDrawable.intrinsicHeight * .5f).roundToInt(),
            (centerX + pointDrawable.intrinsicWidth * .5f).roundToInt(),
            (centerY + pointDrawable.intrinsicHeight * .5f).roundToInt()
        )
        pointDrawable.draw(canvas)

        // Matches the save made before the disc and drops the marker clip.
        canvas.restore()
    }

    fun initMapOverlays(
        lifecycle: Lifecycle,
        mapViewCallback: MapViewCallback,
        swisstopoMapCallback: MapLayerListener,
    ) {
        mapView.registerLifecycle(lifecycle)
        // The controller owns the overlay handler exposed through appOverlayHandler.
        mapOverlayHandler = MapViewController2(
            mapView,
            mapViewCallback,
            swisstopoMapCallback,
            androidContext = context,
            resources = resources,
            isProd = true
        )
    }

    /**
     * It changes only inside the posted block, so reading it right after setMiniMapMode still
     * returns the previous mode until that block runs.
     */
    private var miniMapMode: ArMinimapMode = ArMinimapMode.LARGE

    fun getMiniMapMode(): ArMinimapMode {
        return miniMapMode
    }

    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        // Example: a 200 x 160 px view gives center (100, 80) and a radius of 80 px minus 2 dp.
        clipPath = Path().apply {
            val centerX = width * 0.5
            val centerY = height * 0.5
            addCircle(centerX.toFloat(), centerY.toFloat(), min(centerX, centerY).toFloat() - 2f.dpToPx(), Path.Direction.CW)
        }
    }

    fun setMapInteractionEnabled(enabled: Boolean) {
        mapView.touchEnabled = enabled
    }

    /**
     * The map camera turns opposite to the angle; the camera call is skipped while the map
     * interface is null, but the stored angle and redraw still happen.
     */
    fun setMiniMapAngle(angle: Float) {
        this.rotationAngle = angle
        mapView.getMapInterface()?.getCamera()?.setRotation(-angle, true)
        invalidate()
    }

    /**
     * Centers the camera on the position in Swiss LV95 coordinates (EPSG:2056 east and north, zero
     * height) at a fixed zoom value.
     */
    fun setMiniMapPosition(posMap: Lv95Coordinate) {
        mapView.getMapInterface()?.getCamera()?.moveToCenterPositionZoom(
            Coord(CoordinateSystemIdentifiers.EPSG2056(), posMap.east, posMap.north, 0.0),
            150_000.0,
            false
        )
        invalidate()
    }

    companion object {
        const val MAX_ZOOM = 8
    }
}
