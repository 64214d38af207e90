/*
 * Models search-result geometries in the shape of GeoJSON as a sealed family. Moshi decodes them
 * through the polymorphic factory below, which chooses the variant from the JSON "type" field, and
 * each variant makes itself Parcelable by hand. writeToParcel writes the type string, then walks
 * the coordinates depth-first, putting each list's size before its elements. The matching Creator
 * reads the same sequence back, so a writer and its reader must always change together.
 * GeometryCollection stores nested geometries through writeParcelable, so it depends on each
 * variant's own CREATOR.
 */
package ch.admin.swisstopo.net.model.search

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

/**
 * Sealed, so every implementation must be declared in this package and module. Each implementation
 * also needs a static CREATOR for Parcelable.
 */
sealed interface SearchResultGeometry : Parcelable {

    /**
     * The factory only takes effect once it is added to the Moshi builder. Each label string must
     * match the JSON "type" value exactly, including case.
     */
    companion object {
        // Adapter factory that picks the subtype from the "type" field; unknown types fall back to null.
        val typeAdapter: PolymorphicJsonAdapterFactory<SearchResultGeometry> = PolymorphicJsonAdapterFactory.of(SearchResultGeometry::class.java, "type")
            .withSubtype(Point::class.java, "Point")
            .withSubtype(MultiPoint::class.java, "MultiPoint")
            .withSubtype(LineString::class.java, "LineString")
            .withSubtype(MultiLineString::class.java, "MultiLineString")
            .withSubtype(Polygon::class.java, "Polygon")
            .withSubtype(MultiPolygon::class.java, "MultiPolygon")
            .withSubtype(GeometryCollection::class.java, "GeometryCollection")
            .withDefaultValue(null)
    }

    /**
     * The type property mirrors the label the factory matched on, and its default keeps hand-built
     * instances consistent with that label.
     */
    @JsonClass(generateAdapter = true)
    data class Point(val type: String = "Point", val coordinates: List<Double>) :
        SearchResultGeometry {
        /**
         * Zero means the parcel carries no file descriptors; every describeContents here returns
         * it.
         */
        override fun describeContents() = 0

        /**
         * Layout for coordinates [7.44, 46.95] is: string "Point", int 2, double 7.44, double
         * 46.95.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeString(type)
                writeInt(coordinates.size)
                coordinates.forEach { writeDouble(it) }
            }
        }

        class PointCreator : Parcelable.Creator<Point> {
            /**
             * Reads in exactly the order writeToParcel wrote. The size int decides how many
             * doubles follow, so an empty list round-trips as a bare 0. type!! holds for parcels
             * from writeToParcel, because a non-null type is always written.
             */
            override fun createFromParcel(parcel: Parcel): Point {
                val type = parcel.readString()
                val coordinates = mutableListOf<Double>()
                val size = parcel.readInt()
                repeat(size) { coordinates.add(parcel.readDouble()) }
                return Point(type!!, coordinates)
            }

            /**
             * Called by the framework when it unparcels arrays of Point, which is why the elements
             * start as null.
             */
            override fun newArray(size: Int) = arrayOfNulls<Point>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Point> = PointCreator()
        }
    }

    @JsonClass(generateAdapter = true)
    data class MultiPoint(
        val type: String = "MultiPoint",
        val coordinates: List<List<Double>>,
    ) : SearchResultGeometry {
        override fun describeContents() = 0

        /**
         * For [[1.0, 2.0], [3.0, 4.0]] the stream is: "MultiPoint", 2, 2, 1.0, 2.0, 2, 3.0, 4.0.
         * Each position carries its own length, so positions of different dimension survive the
         * round trip.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeString(type)
                writeInt(coordinates.size)
                coordinates.forEach { coordinate ->
                    writeInt(coordinate.size)
                    coordinate.forEach { writeDouble(it) }
                }
            }
        }

        class MultiPointCreator : Parcelable.Creator<MultiPoint> {
            override fun createFromParcel(parcel: Parcel): MultiPoint {
                val type = parcel.readString()
                val coordinates = mutableListOf<MutableList<Double>>()
                // The outer count comes first, then each inner count just before its doubles.
                // Reading them in any other order would misalign every value that follows.
                repeat(parcel.readInt()) {
                    val coordinate = mutableListOf<Double>()
                    repeat(parcel.readInt()) { coordinate.add(parcel.readDouble()) }
                    coordinates.add(coordinate)
                }
                return MultiPoint(type!!, coordinates)
            }

            override fun newArray(size: Int) = arrayOfNulls<MultiPoint>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MultiPoint> = MultiPointCreator()
        }
    }

    @JsonClass(generateAdapter = true)
    data class LineString(
        val type: String = "LineString",
        val coordinates: List<List<Double>>,
    ) : SearchResultGeometry {
        override fun describeContents() = 0

        /**
         * Same two-level layout as MultiPoint; only the leading type string differs.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeString(type)
                writeInt(coordinates.size)
                coordinates.forEach { coordinate ->
                    writeInt(coordinate.size)
                    coordinate.forEach { writeDouble(it) }
                }
            }
        }

        class LineStringCreator : Parcelable.Creator<LineString> {
            /**
             * Mirrors writeToParcel level by level. An empty outer list reads back as an empty
             * LineString.
             */
            override fun createFromParcel(parcel: Parcel): LineString {
                val type = parcel.readString()
                val coordinates = mutableListOf<MutableList<Double>>()
                repeat(parcel.readInt()) {
                    val coordinate = mutableListOf<Double>()
                    repeat(parcel.readInt()) { coordinate.add(parcel.readDouble()) }
                    coordinates.add(coordinate)
                }
                return LineString(type!!, coordinates)
            }

            override fun newArray(size: Int) = arrayOfNulls<LineString>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LineString> = LineStringCreator()
        }
    }

    @JsonClass(generateAdapter = true)
    data class MultiLineString(
        val type: String = "MultiLineString",
        val coordinates: List<List<List<Double>>>,
    ) : SearchResultGeometry {
        override fun describeContents() = 0

        /**
         * Three levels, each preceded by its size. For [[[0.0, 0.0], [1.0, 1.0]]] the stream is:
         * "MultiLineString", 1, 2, 2, 0.0, 0.0, 2, 1.0, 1.0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeString(type)
                writeInt(coordinates.size)
                coordinates.forEach { coordinate ->
                    writeInt(coordinate.size)
                    // This inner lambda parameter shadows the outer one, so from here on it names
                    // a single position.
                    coordinate.forEach { coordinate ->
                        writeInt(coordinate.size)
                        coordinate.forEach { writeDouble(it) }
                    }
                }
            }
        }

        class MultiLineStringCreator : Parcelable.Creator<MultiLineString> {
            /**
             * The three nested repeat blocks consume the counts in the order the three forEach
             * levels wrote them.
             */
            override fun createFromParcel(parcel: Parcel): MultiLineString {
                val type = parcel.readString()
                val coordinates = mutableListOf<MutableList<MutableList<Double>>>()
                repeat(parcel.readInt()) {
                    val coordinate = mutableListOf<MutableList<Double>>()
                    repeat(parcel.readInt()) {
                        // xy gathers the doubles of one position, however many the size prefix
                        // announced.
                        val xy = mutableListOf<Double>()
                        repeat(parcel.readInt()) { xy.add(parcel.readDouble()) }
                        coordinate.add(xy)
                    }
                    coordinates.add(coordinate)
                }
                return MultiLineString(type!!, coordinates)
            }

            override fun newArray(size: Int) = arrayOfNulls<MultiLineString>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MultiLineString> = MultiLineStringCreator()
        }
    }

    @JsonClass(generateAdapter = true)
    data class Polygon(
        val type: String = "Polygon",
        val coordinates: List<List<List<Double>>>,
    ) : SearchResultGeometry {
        override fun describeContents() = 0

        /**
         * Uses the same three-level layout as MultiLineString, so only the type string tells the
         * two parcels apart.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeString(type)
                writeInt(coordinates.size)
                coordinates.forEach { coordinate ->
                    writeInt(coordinate.size)
                    coordinate.forEach { coordinate ->
                        writeInt(coordinate.size)
                        coordinate.forEach { writeDouble(it) }
                    }
                }
            }
        }

        class PolygonCreator : Parcelable.Creator<Polygon> {
            /**
             * Rebuilds the nesting from the outside in; each inner list is finished before it is
             * added to its parent.
             */
            override fun createFromParcel(parcel: Parcel): Polygon {
                val type = parcel.readString()
                val coordinates = mutableListOf<MutableList<MutableList<Double>>>()
                repeat(parcel.readInt()) {
                    val coordinate = mutableListOf<MutableList<Double>>()
                    repeat(parcel.readInt()) {
                        val xy = mutableListOf<Double>()
                        repeat(parcel.readInt()) { xy.add(parcel.readDouble()) }
                        coordinate.add(xy)
                    }
                    coordinates.add(coordinate)
                }
                return Polygon(type!!, coordinates)
            }

            override fun newArray(size: Int) = arrayOfNulls<Polygon>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Polygon> = PolygonCreator()
        }
    }

    @JsonClass(generateAdapter = true)
    data class MultiPolygon(
        val type: String = "MultiPolygon",
        val coordinates: List<List<List<List<Double>>>>,
    ) : SearchResultGeometry {
        override fun describeContents() = 0

        /**
         * Four levels, each with its size first. One polygon holding one list of four two-value
         * positions writes the type, the ints 1, 1 and 4, then for each position a 2 and two
         * doubles: 3 + 4 × 3 = 15 values after the string.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeString(type)
                writeInt(coordinates.size)
                coordinates.forEach { coordinate0 ->
                    writeInt(coordinate0.size)
                    coordinate0.forEach { coordinate1 ->
                        writeInt(coordinate1.size)
                        coordinate1.forEach { coordinate2 ->
                            writeInt(coordinate2.size)
                            coordinate2.forEach { writeDouble(it) }
                        }
                    }
                }
            }
        }

        class MultiPolygonCreator : Parcelable.Creator<MultiPolygon> {
            /**
             * coordinate0, coordinate1 and coordinate2 are named by depth below the outer list,
             * and each repeat reads the count for its own depth.
             */
            override fun createFromParcel(parcel: Parcel): MultiPolygon {
                val type = parcel.readString()
                val coordinates = mutableListOf<MutableList<MutableList<MutableList<Double>>>>()
                repeat(parcel.readInt()) {
                    val coordinate0 = mutableListOf<MutableList<MutableList<Double>>>()
                    repeat(parcel.readInt()) {
                        val coordinate1 = mutableListOf<MutableList<Double>>()
                        repeat(parcel.readInt()) {
                            val coordinate2 = mutableListOf<Double>()
                            repeat(parcel.readInt()) { coordinate2.add(parcel.readDouble()) }
                            coordinate1.add(coordinate2)
                        }
                        coordinate0.add(coordinate1)
                    }
                    coordinates.add(coordinate0)
                }
                return MultiPolygon(type!!, coordinates)
            }

            override fun newArray(size: Int) = arrayOfNulls<MultiPolygon>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MultiPolygon> = MultiPolygonCreator()
        }
    }

    @JsonClass(generateAdapter = true)
    data class GeometryCollection(
        val type: String = "GeometryCollection",
        val geometries: List<SearchResultGeometry>,
    ) : SearchResultGeometry {
        override fun describeContents() = 0

        /**
         * writeParcelable writes each element's class name before that element's fields. A nested
         * geometry, even another GeometryCollection, is therefore rebuilt by its own CREATOR. The
         * flags are passed on unchanged.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeString(type)
                writeInt(geometries.size)
                geometries.forEach {
                    writeParcelable(
                        it,
                        flags,
                    )
                }
            }
        }

        class GeometryCollectionCreator : Parcelable.Creator<GeometryCollection> {
            // Entries are read as stored; the list is handed over without per-element null checks.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): GeometryCollection {
                // readParcelable resolves the stored class names with this class's loader, which
                // also loads the sibling variants nested in the same interface. Its result is
                // nullable, hence the nullable list before the cast.
                val type = parcel.readString()
                val geometries = mutableListOf<SearchResultGeometry?>()
                repeat(parcel.readInt()) {
                    geometries.add(
                        parcel.readParcelable(
                            GeometryCollection::class.java.classLoader,
                        ),
                    )
                }
                return GeometryCollection(type!!, geometries as List<SearchResultGeometry>)
            }

            /**
             * Called by the framework when it unparcels arrays of GeometryCollection, which is why
             * the elements start as null.
             */
            override fun newArray(size: Int) = arrayOfNulls<GeometryCollection>(size)
        }

        companion object {
            /**
             * Exposed as a static field so Android can find it when it reads a GeometryCollection,
             * whether on its own or nested inside another one.
             */
            @JvmField val CREATOR: Parcelable.Creator<GeometryCollection> = GeometryCollectionCreator()
        }
    }
}
