/*
 * Models the sections of a tour as parcelable types and turns them into map drawing objects. The
 * companion factory maps a routing Section to a public transport, foot or change section, choosing
 * line and outline colors, and returns null for any other section type. Each section decodes its
 * encoded polyline into EPSG:4326 coordinates on every access and passes them, with its colors and
 * dp-based widths, into a line style; lineInfo builds either the outline or the inner line
 * depending on isOutline. Public transport sections also render bitmaps for their line label and
 * stop markers. Each subtype writes its fields to a Parcel in a fixed order that its CREATOR reads
 * back in the same order.
 */
package app.tour.sections

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.core.content.res.ResourcesCompat
import app.errordialog.TypefacePaint
import app.extensions.boundingBox
import app.extensions.colorToHexRgb
import app.extensions.toColor
import app.extensions.toColorLong
import app.extensions.toElevationSegments
import app.extensions.toTourDetail
import app.geo.polyline.PolylineDecoder
import app.util.dpToPx
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.ubique.priratec.sdk.core.model.Section
import io.ralmetra.mapscore.shared.graphics.common.Color
import io.ralmetra.mapscore.shared.graphics.common.Vec2F
import io.ralmetra.mapscore.shared.graphics.shader.BlendMode
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import io.ralmetra.mapscore.shared.map.layers.ColorStateList
import io.ralmetra.mapscore.shared.map.layers.SizeType
import io.ralmetra.mapscore.shared.map.layers.icon.IconFactory
import io.ralmetra.mapscore.shared.map.layers.icon.IconInfoInterface
import io.ralmetra.mapscore.shared.map.layers.icon.IconType
import io.ralmetra.mapscore.shared.map.layers.line.LineCapType
import io.ralmetra.mapscore.shared.map.layers.line.LineFactory
import io.ralmetra.mapscore.shared.map.layers.line.LineInfoInterface
import io.ralmetra.mapscore.shared.map.layers.line.LineJoinType
import io.ralmetra.mapscore.shared.map.layers.line.LineStyle
import app.departures2.TransportType
import graphics.BitmapImage
import model.SectionType
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Represents a section of a tour.
 */
sealed class TourSection : Parcelable {

    /**
     * The id of the section.
     */
    abstract val id: String

    /**
     * Returns the hex color of the section line.
     */
    abstract val lineHex: String

    /**
     * Returns the hex color of the section outline.
     */
    abstract val outlineHex: String

    /**
     * True if the section line is dotted.
     */
    abstract val isDotted: Boolean

    /**
     * The encoded polyline of the section.
     */
    abstract val polyLine: String?

    /**
     * The coordinates of the section polyline.
     */
    val coordinates: List<Coord>
        get() {
            // The polyline is decoded again on every access, so callers that need the list more
            // than once should keep it. A null polyline gives an empty list, not null.
            return polyLine?.let {
                // Coord takes x then y, so longitude goes before latitude; the altitude is always
                // 0.
                PolylineDecoder.decode(it).map { point ->
                    Coord(CoordinateSystemIdentifiers.EPSG4326(), point.longitude, point.latitude, 0.0)
                }
            } ?: listOf()
        }

    /**
     * Returns the bounding box of the section polyline.
     */
    val bounds: RectCoord?
        get() = coordinates.boundingBox()

    /**
     * Returns the color of the line/outline
     */
    fun getLineColors(isOutline: Boolean): ColorStateList {
        // Outlines use outlineHex and lines use lineHex; both states of the returned
        // ColorStateList get the same color, so the line looks the same whatever its state.
        val colorValue = (if (isOutline) outlineHex else lineHex).toColorLong()
        val color = Color(colorValue.red, colorValue.green, colorValue.blue, colorValue.alpha)
        return ColorStateList(color, color)
    }

    /**
     * Returns the width of the line/outline
     */
    fun getStrokeWidth(isDotted: Boolean, isOutline: Boolean): Float {
        return (if (isOutline) {
            if (isDotted) dottedOutlineWidth else outlineWidth
        } else {
            baseLineWidth
        }).dpToPx()
    }

    /**
     * Returns the ratio of the base line width to the dotted outline width for outlines, 1 otherwise.
     */
    fun getLineWidth(isOutline: Boolean): Float {
        // For an outline this is 6 / 10 = 0.6; the inner line gets 1. lineInfo passes it as the
        // last LineStyle argument.
        return if (isOutline) {
            baseLineWidth / dottedOutlineWidth
        } else {
            1f
        }
    }

    /**
     * Creates a [LineInfoInterface] from this section.
     */
    fun lineInfo(isOutline: Boolean): LineInfoInterface {
        // The line id is the section id. The coordinate list is passed as is when it is already an
        // ArrayList and copied into one otherwise, because the factory takes an ArrayList.
        return LineFactory.createLine(
            id,
            coordinates.let { it as? ArrayList<Coord> ?: ArrayList(it) },
            LineStyle(
                getLineColors(isOutline),
                transparentColors,
                1f,
                0f,
                SizeType.SCREEN_PIXEL,
                getStrokeWidth(isDotted, isOutline),
                arrayListOf(),
                0f,
                0f,
                LineCapType.ROUND, LineJoinType.ROUND, 0f,
                isDotted,
                getLineWidth(isOutline),
            )
        )
    }

    /**
     * A public transport section.
     */
    data class PublicTransportSection(
        override val id: String,
        val from: CheckpointState,
        val to: CheckpointState,
        val hasTrouble: Boolean,
        val hasInfo: Boolean,
        val hims: List<TourStopIcon>,
        val intermediateStops: List<CheckpointState>,
        val duration: Long,
        val type: TransportType,
        val line: String,
        val backgroundHex: String,
        val contentHex: String,
        val destination: String,
        override val polyLine: String?,
        override val lineHex: String,
        override val outlineHex: String
    ) : TourSection() {

        /**
         * Public transport lines are always drawn solid.
         */
        override val isDotted: Boolean
            get() = false

        /**
         * The color of the section line; white lines are replaced by the default gray.
         */
        val lineColor: ComposeColor
            get() {
                // A white route color is replaced by the gray defaultColor, so white lines stay
                // visible; any other color is returned unchanged.
                val color = lineHex.toColorLong()
                return if (color == ComposeColor.White) {
                    defaultColor
                } else {
                    color
                }
            }

        /**
         * The write order here must match the read order in CREATOR exactly; adding, removing or
         * reordering a field means changing both places.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeString(id)
                from.writeToParcel(this, flags)
                to.writeToParcel(this, flags)
                // Booleans are stored as 1 or 0, and CREATOR reads any non-zero value as true.
                writeInt(if (hasTrouble) 1 else 0)
                writeInt(if (hasInfo) 1 else 0)
                // Each list's size is written before its elements so that CREATOR can read back
                // exactly that many items.
                writeInt(hims.size)
                hims.forEach { it.writeToParcel(this, flags) }
                writeInt(intermediateStops.size)
                intermediateStops.forEach { it.writeToParcel(this, flags) }
                writeLong(duration)
                // The enum is stored by name, so renaming a TransportType constant makes valueOf
                // fail on parcels written before the rename.
                writeString(type.name)
                writeString(line)
                writeString(backgroundHex)
                writeString(contentHex)
                writeString(destination)
                // polyLine is the only nullable string here; CREATOR reads it without a non-null
                // assertion.
                writeString(polyLine)
                writeString(lineHex)
                writeString(outlineHex)
            }
        }

        override fun describeContents() = 0

        /**
         * Creates the line label icon for the section's box.
         */
        fun createIcon(context: Context): IconInfoInterface {
            // The label text is drawn in contentHex, while the innermost box is filled with
            // backgroundHex.
            val textPaint = TypefacePaint(context, false, true).apply {
                color = contentHex.toColor()
                style = Paint.Style.FILL
                textSize = TourSection.textSize
            }
            val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // Uses lineColor, so a white route is drawn with the gray default.
                val sectionColor = lineColor
                color = android.graphics.Color.argb(
                    sectionColor.alpha,
                    sectionColor.red,
                    sectionColor.green,
                    sectionColor.blue
                )
                style = Paint.Style.FILL
            }
            val contentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = backgroundHex.toColor()
                style = Paint.Style.FILL
            }
            // The icon slot is a square rowHeight wide when the transport type has an icon, and
            // takes no room otherwise.
            val labelIconSize = type.iconResId?.let { rowHeight } ?: 0f

            // margins is the inset of the content box from the bitmap edge: 1 dp padding plus 2 dp
            // gap, 3 dp in all.
            val margins = padding + gap
            // In dp the height is 24 + 2 × 3 = 30. The width is the text width plus 4 + 3 + 24 + 6
            // + 7 = 44 with an icon, or the text width plus 20 without one.
            val size = Vec2F(
                horizontalGap + textPaint.measureText(line) + textGap + labelIconSize + 2 * margins + trailingPadding,
                rowHeight + 2 * margins
            )
            // The size is truncated to whole pixels for the bitmap, while the unrounded size is
            // passed to the icon factory below.
            val bitmap = Bitmap.createBitmap(size.x.toInt(), size.y.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // Three nested rounded rectangles form the border: white across the full bitmap, then
            // the line color inset by padding, then the content color inset by padding plus gap.
            canvas.drawRoundRect(0f, 0f, size.x, size.y, cornerRadius, cornerRadius, TourSection.backgroundPaint)
            canvas.drawRoundRect(padding, padding, size.x - padding, size.y - padding, innerCornerRadius, innerCornerRadius, backgroundPaint)
            canvas.drawRoundRect(margins, margins, size.x - margins, size.y - margins, innerCornerRadius, innerCornerRadius, contentPaint)

            type.iconResId?.let {
                ResourcesCompat.getDrawable(context.resources, it, context.theme)?.let { icon ->
                    val left = (horizontalGap + margins).roundToInt()
                    val top = margins.roundToInt()
                    val right = left + rowHeight.roundToInt()
                    val bottom = top + rowHeight.roundToInt()
                    icon.setTint(contentHex.toColor())
                    icon.bounds = Rect(left, top, right, bottom)
                    icon.draw(canvas)
                }
            }

            // The text starts after the icon slot (or directly after horizontalGap when there is
            // no icon) plus textGap.
            val textStart = margins + horizontalGap + labelIconSize + textGap
            // The ascent is negative, so subtracting half of descent plus ascent moves the
            // baseline below the middle, centering the glyphs vertically in the bitmap.
            val textCenter = ((size.y / 2f) - (textPaint.descent() + textPaint.ascent()) / 2)
            canvas.drawText(line, textStart, textCenter, textPaint)
            // The icon id is built from the line label, so two sections with the same line get the
            // same id. The icon is anchored at the section's start stop.
            return IconFactory.createIcon(
                "${line}_ln",
                Coord(CoordinateSystemIdentifiers.EPSG4326(), this.from.longitude, this.from.latitude, 0.0),
                BitmapImage(bitmap),
                size,
                IconType.INVARIANT,
                BlendMode.NORMAL
            )
        }

        /**
         * Creates the stop icons for the section's intermediate stops, or for its first and last stop.
         */
        fun createIntermediateIcons(intermediate: Boolean): List<IconInfoInterface> {
            // Intermediate stops use an 11 dp marker and the start and end stops an 18 dp marker,
            // rounded to whole pixels.
            val size = (if (intermediate) intermediateStopSize else stopSize).roundToInt()
            val center = size.toFloat() / 2f
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = outlineHex.toColor()
                style = Paint.Style.FILL
            }
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap).apply {
                // A full disc in the outline color is covered by a white disc whose radius is
                // ringWidth smaller, leaving a 2 dp ring; backgroundPaint here is the white paint
                // from the companion.
                drawCircle(center, center, center, paint)
                drawCircle(center, center, center - ringWidth, backgroundPaint)
            }
            // All returned icons share this one bitmap.
            val image = BitmapImage(bitmap)
            // With intermediate false the result always has two icons, for the start and end stop;
            // otherwise it has one icon per intermediate stop and is empty when there are none.
            // Icons are identified by the stop name.
            return (if (intermediate) intermediateStops else listOf(from, to)).map { station ->
                IconFactory.createIcon(
                    station.name,
                    Coord(CoordinateSystemIdentifiers.EPSG4326(), station.longitude, station.latitude, 0.0),
                    image,
                    Vec2F(size.toFloat(), size.toFloat()),
                    IconType.INVARIANT,
                    BlendMode.NORMAL
                )
            }
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<PublicTransportSection> =
                object : Parcelable.Creator<PublicTransportSection> {
                    // Reads fields in the order writeToParcel writes them; the non-null assertions
                    // throw if a required string was written as null.
                    override fun createFromParcel(parcel: Parcel) = parcel.run {
                        PublicTransportSection(
                            readString()!!,
                            CheckpointState.CREATOR.createFromParcel(this),
                            CheckpointState.CREATOR.createFromParcel(this),
                            readInt() != 0,
                            readInt() != 0,
                            MutableList(readInt()) { TourStopIcon.CREATOR.createFromParcel(this) },
                            MutableList(readInt()) { CheckpointState.CREATOR.createFromParcel(this) },
                            readLong(),
                            TransportType.valueOf(readString()!!),
                            readString()!!,
                            readString()!!,
                            readString()!!,
                            readString()!!,
                            readString(),
                            readString()!!,
                            readString()!!,
                        )
                    }

                    override fun newArray(size: Int) = arrayOfNulls<PublicTransportSection>(size)
                }
        }
    }

    /**
     * A transit section.
     */
    data class TransitSection(
        override val id: String,
        val label: String?,
        val distance: Int?,
        val duration: Long,
        override val lineHex: String,
        override val polyLine: String?
    ) : TourSection() {

        /**
         * Change sections are drawn as a dotted line with a fixed white outline.
         */
        override val isDotted: Boolean
            get() = true

        override val outlineHex: String
            get() = "#FFFFFF"

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(label)
            // A nullable Int is written as a flag followed by the value when present: null gives 0
            // alone, and 250 gives 1 then 250.
            if (distance == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(distance)
            }
            dest.writeLong(duration)
            dest.writeString(lineHex)
            dest.writeString(polyLine)
        }

        override fun describeContents() = 0

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<TransitSection> =
                object : Parcelable.Creator<TransitSection> {
                    override fun createFromParcel(parcel: Parcel) = parcel.run {
                        TransitSection(
                            readString()!!,
                            readString(),
                            if (readInt() == 0) null else readInt(),
                            readLong(),
                            readString()!!,
                            readString(),
                        )
                    }

                    override fun newArray(size: Int) = arrayOfNulls<TransitSection>(size)
                }
        }
    }

    /**
     * A foot section.
     */
    data class FootSection(
        override val id: String,
        val start: Long,
        val end: Long,
        val duration: Long,
        val distance: Int?,
        override val polyLine: String?,
        override val lineHex: String,
        val tourDetail: TourDetail?
    ) : TourSection() {

        /**
         * Foot sections are likewise dotted with a fixed white outline.
         */
        override val isDotted: Boolean
            get() = true

        override val outlineHex: String
            get() = "#FFFFFF"

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeLong(start)
            dest.writeLong(end)
            dest.writeLong(duration)
            // Uses the same flag-then-value encoding for the optional distance as TransitSection.
            if (distance == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(distance)
            }
            dest.writeString(polyLine)
            dest.writeString(lineHex)
            // The tour detail goes through Java serialization, and CREATOR reads it back with a
            // cast.
            dest.writeSerializable(tourDetail)
        }

        override fun describeContents() = 0

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<FootSection> = object : Parcelable.Creator<FootSection> {
                override fun createFromParcel(parcel: Parcel) = parcel.run {
                    // Reads fields in the order writeToParcel writes them, including the distance
                    // flag and the serialized tour detail.
                    FootSection(
                        readString()!!,
                        readLong(),
                        readLong(),
                        readLong(),
                        if (readInt() == 0) null else readInt(),
                        readString(),
                        readString()!!,
                        readSerializable() as TourDetail?
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<FootSection>(size)
            }
        }
    }

    /**
     * A factory to create a [TourSection] for a [Section].
     */
    companion object SectionFactory {

        /**
         * Creates a [TourSection] from a [Section].
         */
        fun create(resources: Resources, section: Section): TourSection? {
            // Section types other than the three handled here give null.
            return when (section.type) {
                SectionType.PUBLIC_TRANSPORT -> {
                    // A missing route color or one made only of 'f' characters falls back to white
                    val lineColor = section.route?.color?.takeUnless { color ->
                        color.all { it.toString().lowercase(Locale.ROOT) == "f" }
                    } ?: "#FFFFFF"
                    // The id is the route name, or the start and end station ids joined by an
                    // underscore when there is no route. The duration is the end time minus the
                    // start time, and the outline color is a darkened copy of the line color.
                    PublicTransportSection(
                        section.route?.name ?: "${section.from.location.stationId}_${section.to.location.stationId}",
                        CheckpointState(section.from),
                        CheckpointState(section.to),
                        section.route?.hasTrouble ?: false,
                        section.route?.hasInfo ?: false,
                        section.route?.hims?.map { TourStopIcon.fromServiceAlert(it) } ?: listOf(),
                        section.toElevationSegments(),
                        section.to.time - section.from.time,
                        TransportType.fromValue(section.route?.extendedRouteType),
                        section.route?.name ?: "L",
                        section.route?.color ?: "FFFFFF",
                        section.route?.textColor ?: "000000",
                        section.route?.destination ?: "",
                        section.polyline,
                        lineColor,
                        darken(lineColor)
                    )
                }
                // Foot sections take their line color from the primary_1 color resource.
                SectionType.FOOTPATH ->
                    FootSection(
                        section.route?.name ?: "${section.from.location.stationId}_${section.to.location.stationId}",
                        section.from.time,
                        section.to.time,
                        section.to.time - section.from.time,
                        section.distance,
                        section.polyline,
                        resources.getColor(R.color.primary_1, null).colorToHexRgb,
                        if ((section.distance ?: 0) > 1000) {
                            // A tour detail is built only for walks longer than 1000; a missing
                            // distance counts as 0, so no detail is built for it.
                            section.toTourDetail()
                        } else null
                    )
                // Change sections take their line color from the secondary color resource and are
                // identified the same way as the other types.
                SectionType.CHANGE ->
                    TransitSection(
                        section.route?.name ?: "${section.from.location.stationId}_${section.to.location.stationId}",
                        section.route?.name,
                        section.distance,
                        section.to.time - section.from.time,
                        resources.getColor(R.color.secondary, null).colorToHexRgb,
                        section.polyline
                    )
                else -> null
            }
        }

        /**
         * Takes a color as hex and returns a darker version as hex; black and white give a fixed dark gray.
         */
        fun darken(lineColorHex: String): String {
            // The color is converted to HSV with alpha forced to 1, so the input's alpha does not
            // affect the result.
            val hsv = FloatArray(3)
            val color = lineColorHex.toColorLong()
            android.graphics.Color.colorToHSV(android.graphics.Color.argb(1f, color.red, color.green, color.blue), hsv)
            // Pure black (value 0) and pure white (value 1 with saturation 0) cannot be darkened
            // into a visible outline, so both return the fixed gray.
            if (hsv[2] == 0f || (hsv[2] == 1f && hsv[1] == 0f)) {
                return "#313131"
            }
            // Scales the brightness to 75%: pure red with value 1 becomes value 0.75, which is 191
            // in the red channel.
            hsv[2] = hsv[2] * 0.75f
            return android.graphics.Color.HSVToColor(hsv).colorToHexRgb
        }

        // Colors and paints
        private val transparentColors = ColorStateList(Color(0f, 0f, 0f, 0f), Color(0f, 0f, 0f, 0f))
        /**
         * The gray used by lineColor in place of white route lines.
         */
        private val defaultColor = "#616161".toColorLong()
        /**
         * White fill shared by the outer border of the label icon and the inner disc of the stop
         * markers.
         */
        private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.WHITE
            style = Paint.Style.FILL
        }


        // Sizes
        private const val baseLineWidth = 6f
        /**
         * The three line widths are kept in dp and converted to pixels in getStrokeWidth; the
         * sizes below are converted once when the companion is initialized.
         */
        private const val outlineWidth = 9f
        private const val dottedOutlineWidth = 10f
        /**
         * Diameter of the start and end stop markers.
         */
        private val stopSize = 18f.dpToPx()
        private val ringWidth = 2f.dpToPx()
        /**
         * Diameter of the intermediate stop markers.
         */
        private val intermediateStopSize = 11f.dpToPx()
        private val minSpacing = 1f.dpToPx()
        private val padding = 1f.dpToPx()
        private val cornerRadius = 8.5f.dpToPx()
        private val gap = 2f.dpToPx()
        private val innerCornerRadius = 8f.dpToPx()
        private val smallIconSize = 7f.dpToPx()
        private val textSize = 17f.dpToPx()
        /**
         * Height of the label text row and side length of the transport icon in the label.
         */
        private val rowHeight = 24f.dpToPx()
        private val horizontalGap = 4f.dpToPx()
        private val trailingPadding = 7f.dpToPx()
        private val textGap = 3f.dpToPx()
    }
}
