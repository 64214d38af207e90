/*
 * Draws the measuring overlay's textures with an Android Canvas and wraps each bitmap in a
 * BitmapTextureHolder for the map engine. The leg label text uses the stored metric setting. All
 * sizes are dp values multiplied by the display density, so the textures keep the same on-screen
 * size on any screen. The object holds no state, and each call draws a new bitmap.
 */
package app.measuring

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import app.storage.AppPreferences
import app.util2.UnitFormatter
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.BitmapTextureHolder
import kotlin.math.ceil

/**
 * Textures of the measuring overlay: the distance label of the leg between the two points and the
 * round A and B pins.
 */
object MeasuringLabels {

    enum class PointType { A, B }

    private const val TEXT_SIZE_DP = 14f
    private const val PADDING_DP = 6f
    private const val PIN_RADIUS_DP = 12f

    /** The leg's length in the user's units. */
    fun createLegLabelText(context: Context, distance: Float, pointA: Lv95Coordinate, pointB: Lv95Coordinate): String {
        // The unit setting is read on every call, so a changed preference applies from the next
        // label on.
        val metric = AppPreferences.getInstance(context).isMetricMode
        return UnitFormatter.formatDistance(context, distance.toDouble(), metric)
    }

    /** [text] in dark letters on a white rounded box. */
    fun createLegLabelImage(context: Context, text: String): BitmapTextureHolder {
        val density = context.resources.displayMetrics.density
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(0x22, 0x2B, 0x38)
            textSize = TEXT_SIZE_DP * density
            isFakeBoldText = true
        }
        val padding = PADDING_DP * density
        val metrics = textPaint.fontMetrics
        // The width is the text width plus padding on both sides, rounded up. It is at least 1
        // pixel, because Bitmap.createBitmap throws for a zero size. At density 2 with text 50 px
        // wide: 50 + 2·12 = 74.
        val width = ceil(textPaint.measureText(text) + 2 * padding).toInt().coerceAtLeast(1)
        // The font ascent is negative, so descent − ascent is the full line height; the padding is
        // added above and below it.
        val height = ceil(metrics.descent - metrics.ascent + 2 * padding).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        // The corner radius equals the padding, so the rounding never cuts into the text area.
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), padding, padding, boxPaint)
        // drawText places the baseline, so offsetting it by −ascent puts the top of the glyphs
        // exactly one padding below the box edge.
        canvas.drawText(text, padding, padding - metrics.ascent, textPaint)
        return BitmapTextureHolder(bitmap)
    }

    /** A filled circle with a white rim and the letter of the point. */
    fun createPointImage(context: Context, type: PointType): BitmapTextureHolder {
        val density = context.resources.displayMetrics.density
        val radius = PIN_RADIUS_DP * density
        // At density 3 the radius is 36 px, which gives a 72×72 bitmap with the circle touching
        // every edge.
        val size = ceil(2 * radius).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val center = size / 2f
        canvas.drawCircle(center, center, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
        // The coloured disc is 2 dp smaller than the white one, which leaves the white rim; A and
        // B get different fills.
        canvas.drawCircle(center, center, radius - 2 * density, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = if (type == PointType.A) Color.rgb(0x1C, 0x4E, 0x80) else Color.rgb(0xD0, 0x02, 0x1B)
        })
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = radius
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
        }
        val metrics = textPaint.fontMetrics
        // The baseline is lowered by half of ascent + descent, which centres the letter's glyph
        // box vertically on the pin; horizontal centring comes from Align.CENTER.
        canvas.drawText(type.name, center, center - (metrics.ascent + metrics.descent) / 2, textPaint)
        return BitmapTextureHolder(bitmap)
    }
}
