/*
 * Decodes a JSON object with "type" and a flat "coordinates" array into a
 * SearchResultGeometry.Point and encodes it back. fromJson reads the object once, keeps recognized
 * keys, skips the rest and rejects JSON nulls for recognized keys. When "type" was not seen, it
 * builds the Point through a reflectively found default-argument constructor, cached in
 * constructorRef, so the declared default type applies. toJson writes "type" then "coordinates".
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
 * Adapter for Moshi to convert JSON to [SearchResultGeometry.Point] objects
 * and vice versa.
 */
internal class SearchResultGeometry_PointJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SearchResultGeometry.Point>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "coordinates")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * A single flat list of boxed Double values, one position; [] or a list of any length is
     * accepted.
     */
    private val coordinatesAdapter: JsonAdapter<List<Double>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
            emptySet(),
            "coordinates"
        )

    /**
     * Lazily set and reused; the first Point decoded without "type" pays for the reflection
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SearchResultGeometry.Point>? = null

    override fun fromJson(reader: JsonReader): SearchResultGeometry.Point {
        var type: String? = null
        var coordinates: List<Double>? = null
        // -1 means "type" was absent and its default value is used; -2 means it was read.
        var mask0 = -1

        // Fails on anything other than an object start, so the input must be a JSON object.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    // -2 equals all bits set except bit 0, telling the constructor path that type
                    // is supplied.
                    mask0 = -2
                }
                1 -> coordinates = coordinatesAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("coordinates", "coordinates", reader)
                -1 -> {
                    reader.skipName()
                    // Skipping the value as well keeps the reader aligned on the next key, even
                    // when that value is nested.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"type":"Point","coordinates":[7.4,46.9]} returns here with a two-element
        // coordinate list.
        if (mask0 == -2) {
            return SearchResultGeometry.Point(
                type = type as String,
                coordinates = coordinates
                    ?: throw Util.missingProperty("coordinates", "coordinates", reader)
            )
        }
        // The signature string, list, int mask and marker must match Point's Kotlin
        // default-argument constructor exactly.
        val localConstructor: Constructor<SearchResultGeometry.Point> = constructorRef
            ?: SearchResultGeometry.Point::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // For {"coordinates":[7.4,46.9]}, mask0 is -1, so type arrives as null and the Kotlin
        // default fills it.
        return localConstructor.newInstance(
            type,
            coordinates ?: throw Util.missingProperty("coordinates", "coordinates", reader),
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SearchResultGeometry.Point?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        // type is written first; a Point built with the default type still emits that default.
        stringAdapter.toJson(writer, value.type)
        writer.name("coordinates")
        coordinatesAdapter.toJson(writer, value.coordinates)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SearchResultGeometry.Point)"
}
