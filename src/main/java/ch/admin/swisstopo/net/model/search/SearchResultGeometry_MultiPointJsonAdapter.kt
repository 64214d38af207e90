/*
 * Reads and writes SearchResultGeometry.MultiPoint as a JSON object with "type" and a
 * "coordinates" list of positions. fromJson consumes the object fully, accepts each known key and
 * discards unknown ones. It fails on a null value or on missing coordinates. The mask0 flag
 * records whether "type" was seen, and that decides how the object is constructed. The
 * default-argument path goes through a reflectively found constructor that is cached after first
 * use.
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
 * Adapter for Moshi to convert JSON to [SearchResultGeometry.MultiPoint] objects
 * and vice versa.
 */
internal class SearchResultGeometry_MultiPointJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SearchResultGeometry.MultiPoint>() {

    /**
     * The order of names fixes the indices 0 and 1 used by the when in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "coordinates")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * The outer list holds points and each inner list holds the numbers of one position, boxed as
     * java.lang.Double.
     */
    private val coordinatesAdapter: JsonAdapter<List<List<Double>>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                Types.newParameterizedType(List::class.java, Double::class.javaObjectType)
            ),
            emptySet(),
            "coordinates"
        )

    /**
     * Shared across calls on this adapter, so the reflection cost is paid once in the usual case.
     */
    @Volatile
    private var constructorRef: Constructor<SearchResultGeometry.MultiPoint>? = null

    override fun fromJson(reader: JsonReader): SearchResultGeometry.MultiPoint {
        var type: String? = null
        var coordinates: List<List<Double>>? = null
        // -1 means "type" was absent and its default value is used; -2 means it was read.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for "type" throws instead of falling back to the default; only a
                    // missing key gets the default.
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = -2
                }
                // If "coordinates" appears twice, the second array replaces the first.
                1 -> coordinates = coordinatesAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("coordinates", "coordinates", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"type":"MultiPoint","coordinates":[[1,2],[3,4]]} sets mask0 to -2 and yields
        // two positions through this direct constructor call.
        if (mask0 == -2) {
            return SearchResultGeometry.MultiPoint(
                type = type as String,
                coordinates = coordinates
                    ?: throw Util.missingProperty("coordinates", "coordinates", reader)
            )
        }
        // Needed only when "type" was absent, because only that constructor applies the parameter
        // default; -1 in binary is all ones, so bit 0 is set.
        val localConstructor: Constructor<SearchResultGeometry.MultiPoint> = constructorRef
            ?: SearchResultGeometry.MultiPoint::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // Coordinates are checked before the reflective call, so a missing key surfaces as
        // missingProperty rather than an invocation error.
        return localConstructor.newInstance(
            type,
            coordinates ?: throw Util.missingProperty("coordinates", "coordinates", reader),
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SearchResultGeometry.MultiPoint?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in the order "type", "coordinates", whatever order the input had.
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("coordinates")
        coordinatesAdapter.toJson(writer, value.coordinates)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SearchResultGeometry.MultiPoint)"
}
