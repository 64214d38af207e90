/*
 * Describes one public transport connection for display and for drawing it on the map. create
 * builds it from an SDK Connection. writeToParcel and the nested creator move it between Android
 * components in a fixed field order. bounds merges the section bounds, and createLineInfo joins
 * the decoded section polylines into one grey map line.
 */
package app.tour.sections

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import app.extensions.boundingBoxOfRects
import app.extensions.parseColorAsLong
import app.geo.polyline.PolylineDecoder
import androidx.compose.ui.graphics.Color as ComposeColor
import app.util.dpToPx
import ch.ubique.priratec.sdk.core.model.Connection
import io.ralmetra.mapscore.shared.graphics.common.Color
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import io.ralmetra.mapscore.shared.map.layers.ColorStateList
import io.ralmetra.mapscore.shared.map.layers.SizeType
import io.ralmetra.mapscore.shared.map.layers.line.LineCapType
import io.ralmetra.mapscore.shared.map.layers.line.LineFactory
import io.ralmetra.mapscore.shared.map.layers.line.LineInfoInterface
import io.ralmetra.mapscore.shared.map.layers.line.LineJoinType
import io.ralmetra.mapscore.shared.map.layers.line.LineStyle

data class PublicTransportConnectionViewState(val connectionId: String,
                                              val startDelay: Long,
                                              val endDelay: Long,
                                              val from: CheckpointState,
                                              val to: CheckpointState,
                                              val destinationLatitude: Double,
                                              val destinationLongitude: Double,
                                              val sections: List<TourSection>,
                                              val duration: Long,
                                              val hasTrouble: Boolean,
                                              val hasInfo: Boolean) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(connectionId)
        dest.writeLong(startDelay)
        dest.writeLong(endDelay)
        // The checkpoints are written inline without a class name, so the creator reads them back
        // directly with CheckpointState.CREATOR.
        from.writeToParcel(dest, flags)
        to.writeToParcel(dest, flags)
        dest.writeDouble(destinationLatitude)
        dest.writeDouble(destinationLongitude)
        // The count comes before the sections so the reader knows how many readParcelable calls to
        // make; writeParcelable also stores each section's class name.
        dest.writeInt(sections.size)
        for (section in sections) {
            dest.writeParcelable(section, flags)
        }
        dest.writeLong(duration)
        dest.writeInt(if (hasTrouble) 1 else 0)
        dest.writeInt(if (hasInfo) 1 else 0)
    }

    companion object {
        /**
         * Expects connection.sections to be non-empty, because first() and last() throw
         * NoSuchElementException otherwise.
         */
        fun create(resources: Resources, connection: Connection): PublicTransportConnectionViewState {
            val destination = connection.sections.last().to.location
            val firstSection = connection.sections.first()
            val lastSection = connection.sections.last()
            val connectionId = connection.connectionId
            val from = CheckpointState(firstSection.from)
            val to = CheckpointState(lastSection.to)
            val destinationLatitude = destination.latitude
            val destinationLongitude = destination.longitude
            // Null results from SectionFactory.create are dropped, so sections can be shorter than
            // connection.sections.
            val sections = connection.sections.mapNotNull { section -> TourSection.SectionFactory.create(resources, section) }
            // The delays come only from the first and last PublicTransportSection, and are 0L when
            // there is no such section.
            val startDelay = sections
                    .filterIsInstance<TourSection.PublicTransportSection>()
                    .firstOrNull()?.from?.delay ?: 0L
            val endDelay = sections
                    .filterIsInstance<TourSection.PublicTransportSection>()
                    .lastOrNull()?.to?.delay ?: 0L
            // Uses the real arrival and departure times rather than scheduled ones.
            val duration = connection.realArrivalTime - connection.realDepartureTime
            val hasTrouble = connection.hasTrouble
            val hasInfo = connection.hasInfo

            return PublicTransportConnectionViewState(connectionId, startDelay, endDelay, from, to, destinationLatitude,
                    destinationLongitude, sections, duration, hasTrouble, hasInfo)
        }

        /**
         * Both colors have zero alpha; createLineInfo passes this list as the second
         * ColorStateList of its LineStyle.
         */
        private val TRANSPARENT_COLORS = ColorStateList(
                Color(0f, 0f, 0f, 0f),
                Color(0f, 0f, 0f, 0f)
        )

        /**
         * Converted from dp to pixels once, when the companion is initialised, to match
         * SizeType.SCREEN_PIXEL in the style. The outline is twice the line width, so a line on
         * the same path drawn over it leaves 1.5 dp of outline on each side.
         */
        private val LINE_WIDTH = 3f.dpToPx()
        private val OUTLINE_WIDTH = 6f.dpToPx()

        @JvmField
        val CREATOR: Parcelable.Creator<PublicTransportConnectionViewState> = PublicTransportConnectionViewStateCreator()
    }

    class PublicTransportConnectionViewStateCreator : Parcelable.Creator<PublicTransportConnectionViewState> {
        /**
         * Reads in the write order of writeToParcel; each section is loaded with this class's
         * class loader and must not be null.
         */
        override fun createFromParcel(parcel: Parcel) = PublicTransportConnectionViewState(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                CheckpointState.CREATOR.createFromParcel(parcel),
                CheckpointState.CREATOR.createFromParcel(parcel),
                parcel.readDouble(),
                parcel.readDouble(),
                ArrayList<TourSection>().apply {
                    // For a size of 0 the range 1..0 is empty, so no section is read.
                    val size = parcel.readInt()
                    (1..size).forEach { _ ->
                        add(parcel.readParcelable(PublicTransportConnectionViewState::class.java.classLoader)!!);
                    }
                },
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readInt() != 0)

        override fun newArray(size: Int): Array<PublicTransportConnectionViewState?> = arrayOfNulls(size)
    }

    /**
     * Combines the bounds of every section that has them through boundingBoxOfRects; sections
     * whose bounds are null are skipped.
     */
    val bounds: RectCoord? get() = sections.mapNotNull { it.bounds }.boundingBoxOfRects()

    /**
     * Builds one map line through all section polylines in order: dark grey and 6 dp wide for the
     * outline, lighter grey and 3 dp wide otherwise.
     */
    fun createLineInfo(isOutline: Boolean): LineInfoInterface {
            // The hex string is parsed into a packed color and wrapped in a Compose Color only to
            // split it into float channels for the map Color.
            val colorValue = ComposeColor((if (isOutline) "#333333" else "#737373").parseColorAsLong().toULong())
            val color = Color(colorValue.red, colorValue.green,
                    colorValue.blue, colorValue.alpha)

            val colorState = ColorStateList(color, color)

            val style = LineStyle(colorState, TRANSPARENT_COLORS,
                    1f, 0f, SizeType.SCREEN_PIXEL, if (isOutline) OUTLINE_WIDTH else LINE_WIDTH, ArrayList(),
                    0f, 0f, LineCapType.ROUND, LineJoinType.ROUND, 0f, false, 0f)

            // Points from consecutive sections are joined into one list, and a section without a
            // polyline adds no points.
            val coordinates = sections.flatMapTo(ArrayList()) { section ->
                section.polyLine?.let { PolylineDecoder.decode(it) }?.map { point ->
                    val proj = CoordinateSystemIdentifiers.EPSG4326()
                    // Coord takes x before y, so longitude comes first, in EPSG:4326 with a height
                    // of 0.
                    io.ralmetra.mapscore.shared.map.coordinates.Coord(proj, point.longitude, point.latitude, 0.0)
                } ?: emptyList()
            }

            // The outline and the main line get the same identifier, connectionId followed by
            // _alt.
            return LineFactory.createLine(connectionId + "_alt", coordinates, style)
    }
}
