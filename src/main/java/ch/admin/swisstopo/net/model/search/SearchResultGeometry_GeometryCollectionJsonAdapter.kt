/*
 * Decodes a JSON object with the keys "type" and "geometries" into a
 * SearchResultGeometry.GeometryCollection, and encodes it back. fromJson reads the object in one
 * pass and keeps each known value in a local variable. It then builds the result with the plain
 * constructor when "type" was read. When "type" was absent it uses a cached reflective
 * default-argument constructor instead. Each member geometry goes to whatever adapter the Moshi
 * instance supplies for SearchResultGeometry, so nested objects are decoded there and not here.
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
 * Adapter for Moshi to translate JSON to [SearchResultGeometry.GeometryCollection] objects
 * and vice versa.
 */
internal class SearchResultGeometry_GeometryCollectionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SearchResultGeometry.GeometryCollection>() {

    /**
     * selectName returns 0 for "type", 1 for "geometries" and -1 for any other key, which matches
     * the when branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "geometries")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    private val geometriesAdapter: JsonAdapter<List<SearchResultGeometry>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, SearchResultGeometry::class.java),
            emptySet(),
            "geometries"
        )

    /**
     * Filled on the first decode that lacks "type" and reused after that; concurrent first calls
     * may each look it up and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<SearchResultGeometry.GeometryCollection>? = null

    override fun fromJson(reader: JsonReader): SearchResultGeometry.GeometryCollection {
        var type: String? = null
        var geometries: List<SearchResultGeometry>? = null
        // -1 means "type" was absent and its default value is used; -2 means it was read.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = -2
                }
                1 -> geometries = geometriesAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("geometries", "geometries", reader)
                -1 -> {
                    // An unmatched name is not consumed by selectName, so the name is skipped
                    // first and then its value, including nested arrays or objects.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The check for a missing "geometries" runs only after endObject, so the whole object is
        // consumed before the error is raised; {"type":"GeometryCollection","geometries":[]} takes
        // this branch and yields an empty list.
        if (mask0 == -2) {
            return SearchResultGeometry.GeometryCollection(
                type = type as String,
                geometries = geometries ?: throw Util.missingProperty("geometries", "geometries", reader)
            )
        }
        // Kotlin's default-argument constructor takes the declared parameters, then an Int mask in
        // which a set bit selects that parameter's default, then a marker passed as null.
        val localConstructor: Constructor<SearchResultGeometry.GeometryCollection> = constructorRef
            ?: SearchResultGeometry.GeometryCollection::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // mask0 = -1 has bit 0 set, so the null type passed here is replaced by the declared
        // default; input such as {"geometries":[]} ends up here.
        return localConstructor.newInstance(
            type,
            geometries ?: throw Util.missingProperty("geometries", "geometries", reader),
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SearchResultGeometry.GeometryCollection?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        // type is always written, even when it came from the default, so a decode-then-encode
        // round trip adds the key.
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("geometries")
        geometriesAdapter.toJson(writer, value.geometries)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(SearchResultGeometry.GeometryCollection)"
}
