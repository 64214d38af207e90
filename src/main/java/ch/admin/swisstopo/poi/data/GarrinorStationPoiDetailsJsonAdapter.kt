/*
 * Converts GarrinorStationPoiDetails to and from JSON while keeping the default value of name.
 * fromJson records in a bit mask whether the name key was seen. If it was, the primary constructor
 * is called directly. If not, the Kotlin default-argument constructor is found by reflection,
 * cached, and used so that name takes its declared default. apiId and type are required and may
 * not be JSON null.
 */
package ch.admin.swisstopo.poi.data

import app.transport.model.GarrinorTransportType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GarrinorStationPoiDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<GarrinorStationPoiDetails>() {
    private val options: JsonReader.Options = JsonReader.Options.of("apiId", "name", "type")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "apiId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")
    private val typeAdapter: JsonAdapter<GarrinorTransportType> = moshi.adapter(GarrinorTransportType::class.java, emptySet(), "type")
    @Volatile
    private var constructorRef: Constructor<GarrinorStationPoiDetails>? = null

    override fun fromJson(reader: JsonReader): GarrinorStationPoiDetails {
        var name: String? = null
        var id: String? = null
        var type: GarrinorTransportType? = null
        // With all bits set, every parameter asks for its default, and bit 1 (value 2) belongs to
        // name, the only parameter that has one.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("apiId", "apiId", reader)
                    }
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 1 marks name as supplied even when its value is JSON null, so
                    // {"name": null} gives null rather than the default.
                    mask = mask and -3
                }
                2 -> {
                    type = typeAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of -3 means name was read, so all three arguments are known and the ordinary
        // constructor is enough.
        if (mask == -3) {
            if (id == null) {
                throw Util.missingProperty("apiId", "apiId", reader)
            }

            if (type == null) {
                throw Util.missingProperty("type", "type", reader)
            }

            return GarrinorStationPoiDetails(
                apiId = id,
                name = name,
                type = type
            )
        } else {
            // For example, {"apiId":"a","type":…} with no name leaves the mask at -1, so this path
            // lets the constructor apply name's declared default.
            var constructor = constructorRef
            if (constructor == null) {
                // The signature is the three parameters plus the Int mask and the marker class
                // that Kotlin adds to default-argument constructors.
                constructor = GarrinorStationPoiDetails::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    GarrinorTransportType::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = constructor
            }

            // The required values are still checked before the call, and the trailing null fills
            // the marker parameter.
            return constructor.newInstance(
                if (id == null) throw Util.missingProperty(
                    "apiId",
                    "apiId",
                    reader
                ) else id,
                name,
                if (type == null) throw Util.missingProperty(
                    "type",
                    "type",
                    reader
                ) else type,
                mask,
                null
            )
        }
    }

    /**
     * Writes all three keys in the same order each time, and name may be written as null.
     */
    override fun toJson(writer: JsonWriter, value: GarrinorStationPoiDetails?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("apiId")
        stringAdapter.toJson(writer, value.apiId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("type")
        typeAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GarrinorStationPoiDetails)"
}
