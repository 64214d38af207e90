/*
 * Maps a SearchResultGeometry.LineString to and from a JSON object holding "type" and a
 * "coordinates" array of number arrays. Decoding collects both keys in a single loop and ignores
 * any other key. When "type" appeared, the object is built directly. Otherwise the Kotlin
 * default-argument constructor is looked up once, cached and called with a bit mask that asks for
 * the type default. Encoding always emits "type" first and then "coordinates".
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
 * Adapter for Moshi to convert JSON to [SearchResultGeometry.LineString] objects
 * and vice versa.
 */
internal class SearchResultGeometry_LineStringJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SearchResultGeometry.LineString>() {

    /**
     * Index 0 of these options is "type" and index 1 is "coordinates"; any other key makes
     * selectName return -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "coordinates")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * Two levels of lists, outer list then inner list of boxed Double; the adapter does not check
     * the inner list lengths or the outer count.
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
     * Volatile so that a constructor found by one thread is seen by others; a race only repeats
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SearchResultGeometry.LineString>? = null

    override fun fromJson(reader: JsonReader): SearchResultGeometry.LineString {
        var type: String? = null
        var coordinates: List<List<Double>>? = null
        // -1 means "type" was absent and its default value is used; -2 means it was read.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    // Marks bit 0 as cleared, because "type" now holds a non-null value read from
                    // the input.
                    mask0 = -2
                }
                // A JSON null for "coordinates" is rejected here, while an absent key is only
                // detected after the loop.
                1 -> coordinates = coordinatesAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("coordinates", "coordinates", reader)
                -1 -> {
                    // Unknown keys such as "bbox" are dropped, so they are lost on re-encoding.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Reaching this branch means "type" was assigned a non-null string, so the cast cannot
        // meet null; example: {"type":"LineString","coordinates":[[0,0],[1,1]]}.
        if (mask0 == -2) {
            return SearchResultGeometry.LineString(
                type = type as String,
                coordinates = coordinates
                    ?: throw Util.missingProperty("coordinates", "coordinates", reader)
            )
        }
        // Parameter order is String, List, Int mask, then the constructor marker, which must match
        // the Kotlin default-argument constructor of LineString or the lookup throws.
        val localConstructor: Constructor<SearchResultGeometry.LineString> = constructorRef
            ?: SearchResultGeometry.LineString::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // Passes type as null together with mask -1, so Kotlin substitutes the declared default
        // for it; the trailing null fills the marker slot.
        return localConstructor.newInstance(
            type,
            coordinates ?: throw Util.missingProperty("coordinates", "coordinates", reader),
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SearchResultGeometry.LineString?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("coordinates")
        coordinatesAdapter.toJson(writer, value.coordinates)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SearchResultGeometry.LineString)"
}
