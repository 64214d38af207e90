/*
 * Reads and writes FontLoader.DistanceFieldData as a JSON object with a string fieldType and an
 * integer distanceRange, using one Moshi adapter per field fetched at construction. Parsing
 * matches names against a prebuilt options table, skips unknown keys and rejects a missing or null
 * field, while writing emits both fields in a fixed order.
 */
package io.ralmetra.mapscore.map.loader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FontLoader_DistanceFieldDataJsonAdapter(moshi: Moshi): JsonAdapter<FontLoader.DistanceFieldData>() {
    /**
     * The position of each name here is what selectName returns, so 0 is fieldType and 1 is
     * distanceRange, and reordering them breaks the when below.
     */
    private val options = JsonReader.Options.of("fieldType", "distanceRange")
    private val fieldTypeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "fieldType")
    private val distanceRangeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "distanceRange")
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("FontLoader.DistanceFieldData").append(')')
    }

    override fun fromJson(reader: JsonReader): FontLoader.DistanceFieldData {
        var fieldType: String? = null
        var distanceRange: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either field throws at once rather than at the end of the
                // object.
                0 -> fieldType = fieldTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fieldType", "fieldType", reader)
                1 -> distanceRange = distanceRangeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distanceRange", "distanceRange", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only after endObject, so a key that never appeared throws
        // missingProperty, and a repeated key keeps its last value.
        return FontLoader.DistanceFieldData(
            fieldType = fieldType ?: throw Util.missingProperty("fieldType", "fieldType", reader),
            distanceRange = distanceRange ?: throw Util.missingProperty("distanceRange", "distanceRange", reader)
        )
    }

    override fun toJson(writer: JsonWriter, `value`: FontLoader.DistanceFieldData?) {
        if (`value` == null) {
            // Callers that need to write null wrap this adapter with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fieldType")
        fieldTypeAdapter.toJson(writer, `value`.fieldType)
        writer.name("distanceRange")
        distanceRangeAdapter.toJson(writer, `value`.distanceRange)
        writer.endObject()
    }
}
