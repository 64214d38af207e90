/*
 * Draws a POI label onto a bitmap and hands it to PoiLabelMesh.create together with a placement
 * matrix. The label is a background shape, one or more icons, an optional title and, for peaks,
 * the elevation. The POI type picks the layout and the selected flag picks the colors. The paints
 * are shared fields, and each renderBitmap call sets the colors of the text paint it uses and of
 * the value paint before measuring and drawing.
 */
package app.ar.math

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.content.ContextCompat
import app.errordialog.TypefacePaint
import app.extensions.dpToPx
import support.SingletonHolder as SettingsKey
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.ar.ArTranslation
import ch.admin.swisstopo.augmentedreality.util.models.ArPoi
import ch.admin.swisstopo.augmentedreality.util.models.PoiType
import kotlin.math.roundToInt
import kotlin.math.sqrt

class PoiLabelRenderer(
    private val context: Context
) {

    /**
     * titlePaint draws text for selected labels and for peaks. shadowPaint draws text for other
     * unselected labels.
     */
    private val titlePaint = TypefacePaint(context, false, true)
    private val shadowPaint = TypefacePaint(context, false, true)
    private val valuePaint = TypefacePaint(context, false, false)
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Both paddings are whole pixels, used for icon insets and for the gaps around the title.
     */
    private val iconPadding: Int = context.resources.getDimensionPixelSize(R.dimen.ar_poi_label_icon_padding)
    private val horizontalPadding: Int = context.resources.getDimensionPixelSize(R.dimen.ar_poi_label_horizontal_padding)

    init {
        titlePaint.textSize = context.resources.getDimension(R.dimen.text_size)
        titlePaint.color = context.getColor(R.color.content)
        titlePaint.textAlign = Paint.Align.LEFT

        shadowPaint.textSize = context.resources.getDimension(R.dimen.text_size)
        shadowPaint.color = context.getColor(R.color.white)
        shadowPaint.textAlign = Paint.Align.LEFT
        // The shadow uses the same offset on x and y, with a half-transparent black color.
        shadowPaint.setShadowLayer(
            context.resources.getDimensionPixelSize(R.dimen.ar_poi_label_text_shadow_radius).toFloat(),
            context.resources.getDimensionPixelSize(R.dimen.ar_poi_label_text_shadow_offset).toFloat(),
            context.resources.getDimensionPixelSize(R.dimen.ar_poi_label_text_shadow_offset).toFloat(),
            context.getColor(R.color.black_50)
        )

        valuePaint.textSize = context.resources.getDimension(R.dimen.text_size)
        valuePaint.color = context.getColor(R.color.content)
        valuePaint.textAlign = Paint.Align.LEFT

        iconPaint.color = Color.BLACK
    }

    /**
     * Renders in the selected style; createMeshes below always uses the unselected style.
     */
    fun createMesh(poi: ArPoi): PoiLabelMesh {
        return PoiLabelMesh.create(poi, renderBitmap(poi, true))
    }

    fun createMeshes(pois: List<ArPoi>): List<PoiLabelMesh> = pois.map { PoiLabelMesh.create(it, renderBitmap(it)) }

    fun renderBitmap(arPoi: ArPoi, selected: Boolean = false): PoiBitmap {
        // PEAK is the only type that is not online and the only one that is rounded. CITY and LAKE
        // are online but still keep their title.
        val online = arPoi.type != PoiType.PEAK
        val rounded = arPoi.type == PoiType.PEAK
        // Icon-only labels without a title
        val circular = arPoi.type != PoiType.PEAK && arPoi.type != PoiType.CITY && arPoi.type != PoiType.LAKE

        // Unselected online labels draw white text with a shadow. Selected labels and peaks use
        // titlePaint.
        val textPaint = if (online && !selected) {
            shadowPaint
        } else {
            titlePaint
        }

        if (selected) {
            textPaint.color = Color.WHITE
            valuePaint.color = Color.WHITE
        } else {
            textPaint.color = if (online) {
                context.getColor(R.color.white)
            } else {
                context.getColor(R.color.content)
            }
            valuePaint.color = context.getColor(R.color.content)
        }

        // ascent is negative, so this puts the baseline 5 pixels below the top of the tallest
        // glyph.
        val textOffset = -textPaint.ascent() + 5
        val titleWidth = textPaint.measureText(arPoi.label).roundToInt()
        val coord = arPoi.coordinate.elevation
        // A null altitude draws no value text.
        val valueWidth = valuePaint.measureText(coord?.roundToInt()?.toString() ?: "").roundToInt()

        // A selected label is filled with the color of its POI type; otherwise it is white.
        val backgroundColor = if (selected) {
            ContextCompat.getColor(context, arPoi.type.colorResource)
        } else {
            Color.WHITE
        }
        val backgroundPaint = Paint().apply {
            isAntiAlias = true
            color = backgroundColor
        }

        // A public transport POI gets one icon per transportation type and skips types whose
        // drawable is null. A null list gives no icons. Every other type has at most one icon.
        val iconDrawables = if (arPoi.type == PoiType.PUBLIC_TRANSPORT) {
            buildList {
                arPoi.attributes.transportationTypes?.forEach {
                    val drawable = ContextCompat.getDrawable(context, it.iconResource)
                    if (drawable != null) {
                        add(drawable)
                    }
                }
            }
        } else {
            listOfNotNull(ContextCompat.getDrawable(context, arPoi.type.iconResource))
        }

        // The text height plus margins sets both the square icon cell and the bitmap height. With
        // ascent -30 and descent 8, textOffset is 35 and the cell is 43 + 5 = 48.
        val iconBoxSize = (textPaint.descent() + textOffset).roundToInt() + 5
        // The if-expression takes in the whole sum after else. Two circular icons give 2 * 48 =
        // 96. One titled icon with padding 10 and title 100 gives 48 + 10 + 100 + 10 = 168.
        val iconBoxWidth = iconDrawables.size * iconBoxSize + if (circular) 0 else horizontalPadding + titleWidth + horizontalPadding
        // Peaks add a gap and the elevation width.
        val totalWidth = (iconBoxWidth + (if (rounded) horizontalPadding + valueWidth else 0)).coerceAtLeast(iconBoxSize)
        val height = iconBoxSize

        // createBitmap rejects a zero width, so the label is at least one cell wide.
        val bitmap = Bitmap.createBitmap(totalWidth, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val cornerRadius = 12.dpToPx.toFloat()
        // The white rectangle, overlaid by the background inset by 3 pixels, leaves a 3-pixel
        // white border.
        if (selected) {
            val strokePaint = Paint().apply {
                isAntiAlias = true
                color = Color.WHITE
            }
            canvas.drawRoundRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), cornerRadius, cornerRadius, strokePaint)
            canvas.drawRoundRect(RectF(3f, 3f, (bitmap.width - 3).toFloat(), (bitmap.height - 3).toFloat()), cornerRadius, cornerRadius, backgroundPaint)
        } else if (online) {
            // Only a circle of diameter equal to the height is filled, at the left edge; any title
            // area to its right keeps no background.
            canvas.drawCircle(bitmap.height.toFloat() / 2, bitmap.height.toFloat() / 2, bitmap.height.toFloat() / 2, backgroundPaint)
        } else {
            canvas.drawRoundRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), cornerRadius, cornerRadius, backgroundPaint)
        }

        // The title starts after all icon cells plus one padding, on the baseline computed above.
        if (!circular) {
            canvas.drawText(
                arPoi.label,
                (iconDrawables.size * iconBoxSize).toFloat() + horizontalPadding,
                textOffset,
                textPaint
            )
        }

        for ((index, drawable) in iconDrawables.withIndex()) {
            // Each drawable is rasterized at its intrinsic size and then scaled to a square of the
            // height minus twice iconPadding.
            val iconBitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val iconCanvas = Canvas(iconBitmap)
            drawable.setBounds(0, 0, iconCanvas.width, iconCanvas.height)
            drawable.draw(iconCanvas)

            val iconSize = bitmap.height - iconPadding * 2
            val b = Bitmap.createScaledBitmap(iconBitmap, iconSize, iconSize, true)
            if (online) {
                // Each icon sits in its own cell, inset by iconPadding.
                canvas.drawBitmap(b, iconPadding + (index * iconBoxSize).toFloat(), iconPadding.toFloat(), iconPaint)
            } else {
                val matrix = Matrix()
                matrix.postRotate(45f)

                val drawableTemp = b
                val centerWidth = drawableTemp.width
                // Rotating by 45 degrees enlarges the bounding box, to about 57 pixels for a
                // 40-pixel icon. Shifting back by half the growth (about 8.5) keeps the icon
                // centered in the first cell.
                val rotated = Bitmap.createBitmap(drawableTemp, 0, 0, drawableTemp.width, drawableTemp.height, matrix, true)

                val offset = (rotated.width - centerWidth) / 2f
                canvas.drawBitmap(rotated, iconPadding - offset, iconPadding - offset, iconPaint)
            }
        }

        if (rounded) {
            // x is one cell plus the title plus two paddings, which is right after the title for a
            // peak with one icon.
            canvas.drawText(arPoi.coordinate.elevation?.roundToInt()?.toString() ?: "", (iconBoxSize + titleWidth + horizontalPadding * 2).toFloat(), textOffset, valuePaint)
        }

        val poiTransform = if (!online) {
            FloatArray(16).apply {
                android.opengl.Matrix.setIdentityM(this, 0)
                val translation = -bitmap.height / 2f

                // trans equals translation times (1 - 1/sqrt(2)); for a height of 48 that is -24 *
                // 0.293, about -7.03 on both x and y.
                val trans = (translation * sqrt(2.0).toFloat() - translation) / sqrt(2.0).toFloat()

                ArVectorMath.translate(
                    this,
                    ArTranslation(trans, trans, 0f)
                )
                val temp = FloatArray(16)
                android.opengl.Matrix.setIdentityM(temp, 0)
                android.opengl.Matrix.rotateM(temp, 0, 45f, 0f, 0f, 1f)
                val result = FloatArray(16)
                // result = rotation times the translation matrix, so a vertex is first translated
                // and then rotated 45 degrees about z.
                android.opengl.Matrix.multiplyMM(result, 0, temp, 0, this, 0)
                result.copyInto(this)
            }
        } else {
            FloatArray(16).apply {
                android.opengl.Matrix.setIdentityM(this, 0)
                ArVectorMath.translate(
                    this,
                    ArTranslation(-bitmap.height / 2f, 0f, 0f)
                )
            }
        }

        return PoiBitmap(bitmap, poiTransform)
    }

    /**
     * The companion is a SettingsKey built from the constructor reference, which takes a Context.
     */
    companion object : SettingsKey<PoiLabelRenderer, Context>(::PoiLabelRenderer)
}
