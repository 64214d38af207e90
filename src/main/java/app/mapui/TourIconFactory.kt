/*
 * Renders tour map icons as bitmaps or drawables scaled to a requested density: control points,
 * selection tooltips, numbered or text waypoints, start and end markers, a touch highlight and a
 * loading spinner. Dimension resources are read once at construction and multiplied by the ratio
 * of the requested density to the device density. For tooltips and waypoints, a passed point uses
 * the profile_secondary resource color and any other point uses the parsed hex color. Edit mode
 * adds a stroke to the waypoint markers.
 */
package app.mapui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import tours.ControlPointDrawable
import tours.GlowMarker
import tours.WaypointDrawable
import ch.admin.swisstopo.R

class TourIconFactory(private val context: Context, private val density: Float) {
    /**
     * For example, a target density of 3.0 on a 2.0 device gives a scale of 1.5, so a 10 px
     * dimension becomes 15.
     */
    private val scale = density / context.resources.displayMetrics.density

    // Dimensions pre-scaled to the target density
    private val selectionGlowRadius = context.resources.getDimensionPixelSize(R.dimen.map_selection_glow_radius) * scale
    private val selectionRadius = context.resources.getDimensionPixelSize(R.dimen.map_selection_radius) * scale
    private val waypointRadius = context.resources.getDimensionPixelSize(R.dimen.map_waypoint_radius) * scale
    private val waypointStrokeSize = context.resources.getDimensionPixelSize(R.dimen.waypoint_stroke_size) * scale
    private val controlPointRadius = context.resources.getDimensionPixelSize(R.dimen.map_control_point_radius) * scale
    private val generatedControlPointRadius = context.resources.getDimensionPixelSize(R.dimen.map_generated_control_point_radius) * scale
    private val controlPointShadowRadius = context.resources.getDimensionPixelSize(R.dimen.map_control_point_shadow_radius) * scale
    private val controlPointShadowDelta = context.resources.getDimensionPixelSize(R.dimen.map_control_point_shadow_delta) * scale
    private val controlStrokeSize = context.resources.getDimensionPixelSize(R.dimen.map_control_stroke_size) * scale

    /**
     * Created on the first getPlaceholderBitmap call, and that same bitmap is returned by every
     * later call.
     */
    private val placeholder: Bitmap by lazy { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) }

    fun createControlPointBitmap(colorHex: String): Bitmap {
        // An invalid hex string throws IllegalArgumentException from Color.parseColor.
        val color = Color.parseColor(colorHex)
        val drawable = ControlPointDrawable(context, controlPointRadius, color, controlPointShadowRadius, controlPointShadowDelta, controlStrokeSize)
        return drawable.toBitmap()
    }

    fun getPlaceholderBitmap(): Bitmap = placeholder

    fun createTooltipBitmap(passed: Boolean, colorHex: String): Bitmap {
        // colorHex is only parsed when passed is false, so a passed tooltip never fails on a bad
        // hex value.
        val color = if (passed) {
            ContextCompat.getColor(context, R.color.profile_secondary)
        } else {
            Color.parseColor(colorHex)
        }
        return GlowMarker(
            selectionGlowRadius,
            selectionRadius,
            waypointStrokeSize,
            color,
            ContextCompat.getColor(context, R.color.white)
        ).toBitmap()
    }

    fun createTouchHighlight(colorHex: String): Drawable? {
        // Returns null if the resource cannot be loaded; callers then fall back to the
        // placeholder.
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_touch_area)
        drawable?.setTint(Color.parseColor(colorHex))
        return drawable
    }

    fun createWaypointSpinner(colorHex: String): Drawable? {
        // Returns the resource drawable as loaded, or null if it cannot be loaded.
        return ContextCompat.getDrawable(context, R.drawable.ic_waypoint_spinner)
    }

    fun createWaypointText(text: String?, passed: Boolean, isEditMode: Boolean, colorHex: String): Bitmap {
        val color = if (passed) {
            ContextCompat.getColor(context, R.color.profile_secondary)
        } else {
            Color.parseColor(colorHex)
        }
        // Outside edit mode a stroke of 0 means the marker is drawn without an outline.
        val strokeSize = if (isEditMode) waypointStrokeSize else 0f
        return WaypointDrawable(context, radius = waypointRadius, backgroundColorId = color, text = text, strokeSize = strokeSize).toBitmap()
    }

    fun createWaypointEndBitmap(passed: Boolean, isEditMode: Boolean, colorHex: String): Bitmap {
        val color = if (passed) {
            ContextCompat.getColor(context, R.color.profile_secondary)
        } else {
            Color.parseColor(colorHex)
        }
        val strokeSize = if (isEditMode) waypointStrokeSize else 0f
        // Differs from the start marker only in the icon resource.
        return WaypointDrawable(context, radius = waypointRadius, backgroundColorId = color, iconId = R.drawable.ic_waypoint_end, strokeSize = strokeSize).toBitmap()
    }

    fun createWaypointStartBitmap(passed: Boolean, isEditMode: Boolean, colorHex: String): Bitmap {
        val color = if (passed) {
            ContextCompat.getColor(context, R.color.profile_secondary)
        } else {
            Color.parseColor(colorHex)
        }
        val strokeSize = if (isEditMode) waypointStrokeSize else 0f
        return WaypointDrawable(context, radius = waypointRadius, backgroundColorId = color, iconId = R.drawable.ic_waypoint_start, strokeSize = strokeSize).toBitmap()
    }
}
