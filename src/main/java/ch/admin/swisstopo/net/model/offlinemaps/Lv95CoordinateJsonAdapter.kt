/*
 * Converts an Lv95Coordinate to and from a JSON object with the numeric keys "east" and "north".
 * fromJson scans the object's names against options and reads each matching value through the
 * shared doubleAdapter. It builds the coordinate only after endObject, and both keys are required.
 * toJson writes the same two keys in a fixed order.
 */
package ch.admin.swisstopo.net.model.offlinemaps

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class Lv95CoordinateJsonAdapter(moshi: Moshi) : JsonAdapter<Lv95Coordinate>() {
    /**
     * The index of each name is what selectName returns and what the when branches in fromJson
     * match: 0 is "east" and 1 is "north". Any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("east", "north")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "east")

    override fun fromJson(reader: JsonReader): Lv95Coordinate {
        reader.beginObject()
        var eastNorth: Double? = null
        var northNorth: Double? = null
        while (reader.hasNext()) {
            val index = reader.selectName(options)
            when (index) {
                -1 -> {
                    // An unknown key is dropped together with its whole value, whatever its shape,
                    // so extra fields do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                0 -> {
                    // A repeated "east" key overwrites the earlier value, so the last one wins.
                    eastNorth = doubleAdapter.fromJson(reader)
                    if (eastNorth == null) {
                        throw Util.unexpectedNull("east", "east", reader)
                    }
                    continue
                }
                1 -> {
                    northNorth = doubleAdapter.fromJson(reader)
                    if (northNorth == null) {
                        throw Util.unexpectedNull("north", "north", reader)
                    }
                    continue
                }
            }
        }
        reader.endObject()
        // A missing key is only noticed here, after the whole object has been read. For example,
        // {"east": 1.0} passes the loop and then throws missingProperty for "north". An explicit
        // null already failed inside the loop.
        return Lv95Coordinate(eastNorth
                ?: throw Util.missingProperty("east", "east", reader),
                northNorth
                        ?: throw Util.missingProperty("north", "north", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Lv95Coordinate?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in " +
                    ".nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("east")
        doubleAdapter.toJson(writer, value.east)
        writer.name("north")
        doubleAdapter.toJson(writer, value.north)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 36 equals the finished text's length: 21 for the prefix, 14 for
        // "Lv95Coordinate" and 1 for the closing parenthesis.
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("Lv95Coordinate")
                    .append(')')
        }
    }
}
