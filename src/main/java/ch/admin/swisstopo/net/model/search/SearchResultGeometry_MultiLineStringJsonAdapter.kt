/*
 * Turns JSON of the form {"type": ..., "coordinates": [[[x, y], ...], ...]} into a
 * SearchResultGeometry.MultiLineString and back. The loop in fromJson routes each key through the
 * options table. Matching values are decoded with the two field adapters, and unknown keys are
 * skipped. After the object closes, the presence of "type", tracked in mask0, decides between a
 * direct constructor call and a reflective default-argument call. The reflective call's
 * constructor is cached in a volatile field. toJson writes the same two keys in fixed order.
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
 * Adapter for Moshi to convert JSON to [SearchResultGeometry.MultiLineString] objects
 * and vice versa.
 */
internal class SearchResultGeometry_MultiLineStringJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SearchResultGeometry.MultiLineString>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "coordinates")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * Three nested list levels: lines, then positions, then boxed Double values; depth is enforced
     * by the adapters Moshi returns, not by counts here.
     */
    private val coordinatesAdapter: JsonAdapter<List<List<List<Double>>>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                Types.newParameterizedType(
                    List::class.java,
                    Types.newParameterizedType(List::class.java, Double::class.javaObjectType)
                )
            ),
            emptySet(),
            "coordinates"
        )

    /**
     * Null until the first object without "type" is decoded; after that the reflection lookup is
     * skipped.
     */
    @Volatile
    private var constructorRef: Constructor<SearchResultGeometry.MultiLineString>? = null

    override fun fromJson(reader: JsonReader): SearchResultGeometry.MultiLineString {
        var type: String? = null
        var coordinates: List<List<List<Double>>>? = null
        // -1 means "type" was absent and its default value is used; -2 means it was read.
        var mask0 = -1

        // Throws if the next token is not the start of an object, so a bare array or string is
        // rejected before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = -2
                }
                // An empty array [] is accepted and produces an empty list of lines.
                1 -> coordinates = coordinatesAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("coordinates", "coordinates", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Must run before the result is built, so the reader sits after the closing brace when
        // fromJson returns.
        reader.endObject()

        // A present "type" takes this path; for example,
        // {"type":"MultiLineString","coordinates":[[[0,0],[1,0]]]} gives one line with two
        // positions.
        if (mask0 == -2) {
            return SearchResultGeometry.MultiLineString(
                type = type as String,
                coordinates = coordinates
                    ?: throw Util.missingProperty("coordinates", "coordinates", reader)
            )
        }
        // The Int parameter is a mask in which a set bit means "use the default" for that
        // parameter position; only bit 0, for type, matters here.
        val localConstructor: Constructor<SearchResultGeometry.MultiLineString> = constructorRef
            ?: SearchResultGeometry.MultiLineString::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // For {"coordinates":[]} mask0 stays -1, every bit is set, and the default type is used.
        return localConstructor.newInstance(
            type,
            coordinates ?: throw Util.missingProperty("coordinates", "coordinates", reader),
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SearchResultGeometry.MultiLineString?) {
        if (value == null) {
            // Non-null values only; a null object must go through a nullSafe() wrapper instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("coordinates")
        coordinatesAdapter.toJson(writer, value.coordinates)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SearchResultGeometry.MultiLineString)"
}
