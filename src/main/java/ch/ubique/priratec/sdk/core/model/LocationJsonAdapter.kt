/*
 * Reads and writes Location as a JSON object with seven keys, using String, double and
 * LocationType adapters taken from the Moshi instance passed to the constructor. fromJson collects
 * values into locals as keys arrive, in any order. It then requires name, latitude, longitude and
 * type, while the three nullable strings may stay null. toJson writes every key in the order the
 * properties are declared.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.`internal`.Util

import model.LocationType

public class LocationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Location>() {
    /**
     * Each name's index here matches a when branch in fromJson, so the list and the branches must
     * change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "splitMainPart",
        "splitSecondaryPart", "latitude", "longitude", "type", "stationId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * This is the same String lookup as stringAdapter, but typed as nullable, so a JSON null
     * yields null instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "splitMainPart")

    /**
     * Looked up by the primitive double type; latitude and longitude both use this adapter.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(),
        "latitude")

    private val typeAdapter: JsonAdapter<LocationType> = moshi.adapter(LocationType::class.java, emptySet(), "type")

    public override fun fromJson(reader: JsonReader): Location {
        reader.beginObject()
        var name: String? = null
        var splitMainPart: String? = null
        var splitSecondaryPart: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var type: LocationType? = null
        var stationId: String? = null
        while (reader.hasNext()) {
            // Unknown keys (-1) are skipped along with their values, and a repeated key keeps the
            // last value read.
            when (reader.selectName(options)) {
                -1 ->  {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                // A missing or null splitMainPart, splitSecondaryPart or stationId is left null
                // without failing. A required field fails with unexpectedNull on a JSON null, and
                // with missingProperty after the loop if it is absent.
                1 -> splitMainPart = nullableStringAdapter.fromJson(reader)
                2 -> splitSecondaryPart = nullableStringAdapter.fromJson(reader)
                3 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "latitude", reader)
                4 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "longitude", reader)
                5 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                6 -> stationId = nullableStringAdapter.fromJson(reader)
                else -> Unit
            }
        }
        reader.endObject()
        return Location(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            splitMainPart = splitMainPart,
            splitSecondaryPart = splitSecondaryPart,
            latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            stationId = stationId,
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Location?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("splitMainPart")
        // Null values are handed to the writer as JSON null, and whether the key is kept then
        // depends on the writer's null setting.
        nullableStringAdapter.toJson(writer, value_.splitMainPart)
        writer.name("splitSecondaryPart")
        nullableStringAdapter.toJson(writer, value_.splitSecondaryPart)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.name("stationId")
        nullableStringAdapter.toJson(writer, value_.stationId)
        writer.endObject()
    }

    /**
     * A capacity of 30 is the exact label length, 21 + 8 + 1.
     */
    public override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Location").append(')')
    }
}
