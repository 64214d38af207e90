/*
 * Maps Altitude to and from a JSON object with one required altitude key. Unknown keys are
 * skipped. A JSON null for altitude is rejected, and so is a missing key. Writing emits exactly
 * that one key.
 */
package ch.admin.swisstopo.net.model.location

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AltitudeJsonAdapter(moshi: Moshi) : JsonAdapter<Altitude>() {

    private val options: JsonReader.Options = JsonReader.Options.of("altitude")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "altitude")

    override fun fromJson(reader: JsonReader): Altitude {
        // Nullable so that a missing key can be told apart from a real value once the loop ends.
        var altitude: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key present with a JSON null fails here, before any missing-key check.
                0 -> altitude = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("altitude", "altitude", reader)
                -1 -> {
                    // Other keys and their values are discarded.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reaching here with null means the key never appeared.
        return Altitude(altitude ?: throw Util.missingProperty("altitude", "altitude", reader))
    }

    override fun toJson(writer: JsonWriter, value: Altitude?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("altitude")
        doubleAdapter.toJson(writer, value.altitude)
        writer.endObject()
    }

    /**
     * 30 = length of "GeneratedJsonAdapter(Altitude)".
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Altitude").append(')')
    }
}
