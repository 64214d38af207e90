/*
 * Converts between SearchResultGeometry.MultiPolygon and a JSON object whose "coordinates" is
 * nested four lists deep. fromJson scans the object and stores "type" and "coordinates". It
 * records in mask0 whether "type" arrived, skips every other key, and checks that "coordinates"
 * was present once the object is closed. It then calls the primary constructor, or the cached
 * default-argument constructor so the declared type default is used. toJson emits both fields
 * through the same adapters that fromJson reads with.
 */
package ch.admin.swisstopo.net.model.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Adapter for Moshi to convert JSON to [SearchResultGeometry.MultiPolygon] objects
 * and vice versa.
 */
internal class SearchResultGeometry_MultiPolygonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SearchResultGeometry.MultiPolygon>() {

    /**
     * Matching by precomputed options lets selectName return an index without building a String
     * for known keys.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "coordinates")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * Four levels: polygons, rings, positions, boxed Double numbers; ring closure and position
     * length are not checked here.
     */
    private val coordinatesAdapter: JsonAdapter<List<List<List<List<Double>>>>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                Types.newParameterizedType(
                    List::class.java,
                    Types.newParameterizedType(
                        List::class.java,
                        Types.newParameterizedType(List::class.java, Double::class.javaObjectType)
                    )
                )
            ),
            emptySet(),
            "coordinates"
        )

    /**
     * Written with the value from getDeclaredConstructor on first need; the volatile read makes a
     * cached value from another thread visible.
     */
    @Volatile
    private var constructorRef: Constructor<SearchResultGeometry.MultiPolygon>? = null

    override fun fromJson(reader: JsonReader): SearchResultGeometry.MultiPolygon {
        var type: String? = null
        var coordinates: List<List<List<List<Double>>>>? = null
        // -1 means "type" was absent and its default value is used; -2 means it was read.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Returns -1 for names outside options; those are handled by the skip branch.
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    // Switching -1 to -2 clears bit 0, so the type parameter will no longer be
                    // defaulted.
                    mask0 = -2
                }
                1 -> coordinates = coordinatesAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("coordinates", "coordinates", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For {"type":"MultiPolygon","coordinates":[[[[0,0],[1,0],[1,1],[0,0]]]]} this branch
        // yields one polygon with one four-position ring.
        if (mask0 == -2) {
            return SearchResultGeometry.MultiPolygon(
                type = type as String,
                coordinates = coordinates
                    ?: throw Util.missingProperty("coordinates", "coordinates", reader)
            )
        }
        // The lookup throws NoSuchMethodException if MultiPolygon has no Kotlin default-argument
        // constructor with this parameter list.
        val localConstructor: Constructor<SearchResultGeometry.MultiPolygon> = constructorRef
            ?: SearchResultGeometry.MultiPolygon::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // Arguments follow the constructor order: type (null here), coordinates, mask0 (-1) and
        // null for the marker.
        return localConstructor.newInstance(
            type,
            coordinates ?: throw Util.missingProperty("coordinates", "coordinates", reader),
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SearchResultGeometry.MultiPolygon?) {
        if (value == null) {
            // Writing a null MultiPolygon is refused; nullSafe() is the way to emit JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("coordinates")
        coordinatesAdapter.toJson(writer, value.coordinates)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SearchResultGeometry.MultiPolygon)"
}
