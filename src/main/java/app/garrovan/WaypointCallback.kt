/*
 * Supplies the map layer callback with haptic feedback and with the bitmaps it draws for
 * waypoints, control points, tooltips, touch highlights, loading and delete buttons. Most texture
 * methods parse the given hex colour, falling back to a fixed red when parsing fails. They then
 * build a WaypointDrawable or load a drawable resource and wrap the result in a BitmapImage. Sizes
 * come from dimension resources read once at construction, or from dp values converted with the
 * screen density. The state callbacks for loading, undo, redo, selection and scrubber do nothing
 * here.
 */
package app.garrovan

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.content.ContextCompat
import ch.admin.swisstopo.R
import app.drawable.DrawableTint
import graphics.BitmapImage
import io.ralmetra.mapscore.shared.graphics.objects.TextureHolderInterface
import io.ralmetra.garrovan.garrovan.GarroVanLayerCallbackInterface
import kotlin.math.roundToInt

abstract class WaypointCallback(
    private val context: Context,
) : GarroVanLayerCallbackInterface() {
    /**
     * Length in milliseconds of each haptic pulse; open so subclasses can change it.
     */
    open val hapticDuration: Long = 50
    /**
     * Dimensions are read in pixels once, when the callback is created, so every texture of a kind
     * shares the same size.
     */
    private val waypointRadius = context.resources.getDimension(R.dimen.waypoint_radius)
    private val waypointStrokeWidth = context.resources.getDimension(R.dimen.waypoint_stroke_width)
    private val tooltipRadius = context.resources.getDimension(R.dimen.tooltip_radius)
    private val tooltipGlowRadius = context.resources.getDimension(R.dimen.tooltip_glow_radius)
    private val controlPointRadius = context.resources.getDimension(R.dimen.control_point_radius)
    private val controlPointStrokeWidth = context.resources.getDimension(R.dimen.control_point_stroke_width)
    private val generatedControlPointRadius = context.resources.getDimension(R.dimen.generated_control_point_radius)
    private val generatedControlPointStrokeWidth = context.resources.getDimension(R.dimen.generated_control_point_stroke_width)
    /**
     * From Android 12 (API 31) the vibrator comes from VibratorManager; older versions use the
     * VIBRATOR_SERVICE lookup.
     */
    private val vibrator: Vibrator =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator!!
        } else {
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

    /**
     * Converts dp to pixels by multiplying by the display density, e.g. 40 dp at density 3 gives
     * 120 px.
     */
    private fun Number.dpToPx(context: Context): Float = context.resources.displayMetrics.density * toFloat()

    /**
     * [intensity] is a value between 0 and 10.
     */
    override fun hapticFeedback(intensity: Int) {
        // Scales intensity onto the platform amplitude range: intensity 5 gives 255 × 0.5 = 127.5,
        // rounded to 128, while intensity 0 gives 0.
        val amplitude = (VibrationEffect.MAX_AMPLITUDE * (intensity / 10f)).roundToInt()
        // A zero amplitude would produce no vibration and is not accepted by createOneShot, so the
        // call returns early.
        if (amplitude == 0) return
        val effect = VibrationEffect.createOneShot(hapticDuration, amplitude)
        vibrator.vibrate(effect)
    }

    /**
     * Generates the round icon filled with colorHex, with a white stroke and text inside at the position of the waypoint
     */
    override fun waypointTexture(
        text: String,
        colorHex: String,
    ): TextureHolderInterface {
        // Text is drawn centred inside the filled circle, and the stroke uses the default white
        // colour.
        val color = parseColorOrDefault(colorHex)
        return WaypointDrawable(
            context = context,
            radius = waypointRadius,
            backgroundColor = color,
            text = text,
            strokeWidth = waypointStrokeWidth,
        ).toTextureHolder()
    }

    /**
     * Generates the round, semi-transparent white icon with colorHex stroke at the position of a generated control point
     */
    override fun generatedControlPointImage(colorHex: String): TextureHolderInterface {
        val color = parseColorOrDefault(colorHex)
        // The 0.80 alpha applies to fill and stroke alike, making the whole generated point
        // semi-transparent.
        return WaypointDrawable(
            context = context,
            radius = generatedControlPointRadius,
            backgroundColor = Color.WHITE,
            strokeWidth = generatedControlPointStrokeWidth,
            strokeColor = color,
            alpha = 0.80f,
        ).toTextureHolder()
    }

    /**
     * Generates the round, white icon with colorHex stroke at the position of a control point
     */
    override fun controlPointImage(colorHex: String): TextureHolderInterface {
        val color = parseColorOrDefault(colorHex)
        return WaypointDrawable(
            context = context,
            radius = controlPointRadius,
            backgroundColor = Color.WHITE,
            strokeWidth = controlPointStrokeWidth,
            strokeColor = color,
        ).toTextureHolder()
    }

    /**
     * Generates the circle that appears when the tool tip is shown
     */
    override fun tooltipImage(colorHex: String): TextureHolderInterface {
        val color = parseColorOrDefault(colorHex)
        // The glow uses the same colour at a fixed 20% opacity and makes the bitmap twice the glow
        // radius wide.
        return WaypointDrawable(
            context = context,
            radius = tooltipRadius,
            backgroundColor = color,
            glowRadius = tooltipGlowRadius,
            glowColor = color,
            strokeWidth = waypointStrokeWidth,
        ).toTextureHolder()
    }

    /**
     * Generates the round icon filled with colorHex, with a white stroke and the start icon inside
     */
    override fun waypointTextureStart(colorHex: String): TextureHolderInterface {
        val color = parseColorOrDefault(colorHex)
        // An icon replaces any text and is scaled to fill the full circle diameter.
        return WaypointDrawable(
            context = context,
            radius = waypointRadius,
            backgroundColor = color,
            iconId = R.drawable.waypoint_start,
            strokeWidth = waypointStrokeWidth,
        ).toTextureHolder()
    }

    /**
     * Generates the round icon filled with colorHex, with a white stroke and the end icon inside
     */
    override fun waypointTextureEnd(colorHex: String): TextureHolderInterface {
        val color = parseColorOrDefault(colorHex)
        return WaypointDrawable(
            context = context,
            radius = waypointRadius,
            backgroundColor = color,
            iconId = R.drawable.waypoint_end,
            strokeWidth = waypointStrokeWidth,
        ).toTextureHolder()
    }

    /**
     * Uses the prebuilt delete drawables rather than drawing one, choosing the highlighted variant
     * when highlighted is true.
     */
    override fun waypointDeleteButtonTexture(highlighted: Boolean): TextureHolderInterface {
        val drawable =
            if (highlighted) {
                ContextCompat.getDrawable(context, R.drawable.waypoint_delete_highlighted)
            } else {
                ContextCompat.getDrawable(context, R.drawable.waypoint_delete)
            }
        // getDrawable returns null for a missing resource, in which case the !! throws.
        return BitmapImage(drawable!!)
    }

    override fun touchHighlightImage(colorHex: String): TextureHolderInterface {
        val parsedColor = parseColorOrDefault(colorHex)
        // Filled circle of 40 dp radius, so the bitmap is 80 dp wide.
        val radius = 40.dpToPx(context)
        return WaypointDrawable(
            context = context,
            radius = radius,
            backgroundColor = parsedColor,
        ).toTextureHolder()
    }

    override fun touchHighlightCircle(colorHex: String): TextureHolderInterface {
        val parsedColor = parseColorOrDefault(colorHex)
        // A transparent fill makes WaypointDrawable skip the background, leaving only a 6 dp ring
        // whose outer edge sits at 64 dp because the stroke is inset by half its width.
        val radius = 64.dpToPx(context)
        val strokeWidth = 6.dpToPx(context)
        return WaypointDrawable(
            context = context,
            radius = radius,
            backgroundColor = Color.TRANSPARENT,
            strokeWidth = strokeWidth,
            strokeColor = parsedColor,
        ).toTextureHolder()
    }

    /**
     * Editing state changes are not used by this callback.
     */
    override fun setLoading(isLoading: Boolean) = Unit

    override fun setAllowUndo(allow: Boolean) = Unit

    override fun setAllowRedo(allow: Boolean) = Unit

    override fun setSelectedWaypoint(identifier: Long?) = Unit

    override fun setScrubber(progress: Double?) = Unit

    override fun waypointLoadingImage(colorHex: String): TextureHolderInterface {
        val parsedColor = Color.parseColor(colorHex)
        val drawable = requireNotNull(ContextCompat.getDrawable(context, R.drawable.waypoint_loading))
        // Tints the loading drawable with the colour, then passes 6 dp, rounded to whole pixels,
        // to DrawableTint.scaled before wrapping it as a bitmap.
        val tintedDrawable = DrawableTint.withColor(drawable, parsedColor)
        val scaledDrawable = DrawableTint.scaled(tintedDrawable, context, 6.dpToPx(context).roundToInt())
        return BitmapImage(scaledDrawable)
    }

    /**
     * Utility method for safely parsing a color
     * Returns #c91c22 if the parsing fails
     */
    private fun parseColorOrDefault(color: String?): Int =
        try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            Color.parseColor("#c91c22")
        }

    companion object {}
}
