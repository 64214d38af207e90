/*
 * Moshi adapter that reads and writes a Polygon as a JSON object with "type" and "coordinates".
 * fromJson matches names by index through options, decodes each value with a delegate adapter and
 * records in a bitmask whether "type" appeared. With "type" present it calls the normal
 * constructor; otherwise it looks up the synthetic defaults constructor by reflection once and
 * caches it in constructorRef for later calls. toJson always writes both fields in the same order.
 */
package ch.admin.swisstopo.net.model.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SearchResultGeometry_PolygonJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SearchResultGeometry.Polygon>() {
    /**
     * The index of each name here is the branch number in fromJson's when, so reordering these
     * names changes which field each branch fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "coordinates")

    private val stringAdapter: JsonAdapter<kotlin.String> =
        moshi.adapter(kotlin.String::class.java, emptySet(), "type")

    /**
     * Three nested lists: rings, then positions, then numbers; javaObjectType gives boxed Double,
     * because list elements are boxed.
     */
    private val coordinatesAdapter: JsonAdapter<kotlin.collections.List<kotlin.collections.List<kotlin.collections.List<kotlin.Double>>>> =
        moshi.adapter(
            Types.newParameterizedType(
                kotlin.collections.List::class.java,
                Types.newParameterizedType(
                    kotlin.collections.List::class.java,
                    Types.newParameterizedType(kotlin.collections.List::class.java, kotlin.Double::class.javaObjectType)
                )
            ),
            emptySet(),
            "coordinates"
        )

    /**
     * Volatile so a constructor cached by one thread is visible to others; two threads racing only
     * repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SearchResultGeometry.Polygon>? = null

    override fun fromJson(reader: JsonReader): SearchResultGeometry.Polygon {
        reader.beginObject()
        var type: kotlin.String? = null
        var coordinates: kotlin.collections.List<kotlin.collections.List<kotlin.collections.List<kotlin.Double>>>? = null
        // Bit 0 is cleared once "type" was read; while it is set the constructor default for "type" is used.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    // 0xfffffffe.toInt() is -2, so -1 and -2 gives -2: only bit 0 is cleared and
                    // any other bits stay set.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                // "coordinates" has no default: an explicit null throws here, and an absent key is
                // caught after the loop.
                1 -> coordinates =
                    coordinatesAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("coordinates", "coordinates", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of exactly -2 means "type" was read, and type is non-null here because bit 0 is
        // cleared only right after a non-null value is assigned.
        if (mask0 == 0xfffffffe.toInt()) {
            return SearchResultGeometry.Polygon(
                type = type as kotlin.String,
                coordinates = coordinates ?: throw Util.missingProperty("coordinates", "coordinates", reader)
            )
        }
        // Missing "type": go through the synthetic constructor that applies the default value.
        val localConstructor: Constructor<SearchResultGeometry.Polygon> = constructorRef
            ?: SearchResultGeometry.Polygon::class.java.getDeclaredConstructor(
                kotlin.String::class.java,
                kotlin.collections.List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // type may be null here; with bit 0 still set in mask0 the constructor ignores it and
        // applies the default, and the trailing null fills the marker parameter.
        return localConstructor.newInstance(
            type,
            coordinates ?: throw Util.missingProperty("coordinates", "coordinates", reader),
            mask0,
            null
        )
    }

    /**
     * A null value throws instead of writing JSON null; callers that need null support wrap the
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: SearchResultGeometry.Polygon?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("coordinates")
        coordinatesAdapter.toJson(writer, value_.coordinates)
        writer.endObject()
    }

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("SearchResultGeometry.Polygon").append(')')
    }
}
