/*
 * Reads and writes BoundingBox as a JSON object with "min" and "max" coordinate objects. Both
 * fields use one coordinate adapter obtained from the Moshi instance. A missing or explicit-null
 * corner fails the parse, and unknown keys are skipped.
 */
package ch.admin.swisstopo.net.model.offlinemaps

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BoundingBoxJsonAdapter(moshi: Moshi) : JsonAdapter<BoundingBox>() {
    private val options: JsonReader.Options = JsonReader.Options.of("min", "max")
    /**
     * The same adapter serves both "min" and "max". The "min" name only labels it for Moshi's
     * error reporting.
     */
    private val coordinateAdapter: JsonAdapter<Lv95Coordinate> = moshi.adapter(Lv95Coordinate::class.java, emptySet(), "min")

    override fun fromJson(reader: JsonReader): BoundingBox? {
        var min: Lv95Coordinate? = null
        var max: Lv95Coordinate? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is "min" and index 1 is "max", in the order of options. If a key repeats,
            // its last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    min = coordinateAdapter.fromJson(reader)
                    if (min == null) {
                        throw Util.unexpectedNull("min", "min", reader)
                    }
                }
                1 -> {
                    max = coordinateAdapter.fromJson(reader)
                    if (max == null) {
                        throw Util.unexpectedNull("max", "max", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in argument order, so when both are absent the error names
        // "min".
        return BoundingBox(
            min ?: throw Util.missingProperty("min", "min", reader),
            max ?: throw Util.missingProperty("max", "max", reader)
        )
    }

    /**
     * A null value throws here, so callers that may pass null need nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: BoundingBox?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("min")
        coordinateAdapter.toJson(writer, value.min)
        writer.name("max")
        coordinateAdapter.toJson(writer, value.max)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(BoundingBox)"
    }
}
