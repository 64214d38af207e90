/*
 * Converts SearchResultEntry.Coordinate to and from a JSON object holding the numeric keys
 * "latitude" and "longitude". fromJson reads both through the one shared doubleAdapter. It fails
 * on an explicit null inside the loop and on an absent key once the object has been closed. toJson
 * writes the two keys in a fixed order and rejects a null coordinate outright.
 */
package ch.admin.swisstopo.net.model.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class SearchResultEntry_CoordinateJsonAdapter(moshi: Moshi) :
        JsonAdapter<SearchResultEntry.Coordinate>() {
    /**
     * Index 0 is "latitude" and index 1 is "longitude", matching the when branches below. Any
     * other key yields -1 and is skipped along with its value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("latitude",
            "longitude")

    private val doubleAdapter: JsonAdapter<Double> =
            moshi.adapter(Double::class.java, emptySet(), "latitude")

    override fun fromJson(reader: JsonReader): SearchResultEntry.Coordinate {
        reader.beginObject()
        var latitude: Double? = null
        var longitude: Double? = null
        while (reader.hasNext()) {
            val index = reader.selectName(options)
            when (index) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                0 -> {
                    // A repeated "latitude" key overwrites the earlier one, so the last value
                    // wins.
                    latitude = doubleAdapter.fromJson(reader)
                    if (latitude == null) {
                        throw Util.unexpectedNull("latitude", "latitude", reader)
                    }
                    continue
                }
                1 -> {
                    longitude = doubleAdapter.fromJson(reader)
                    if (longitude == null) {
                        throw Util.unexpectedNull("longitude", "longitude", reader)
                    }
                    continue
                }
            }
        }
        reader.endObject()
        // Both fields are checked only after endObject. For example, {"latitude": 46.9} gets
        // through the loop and then throws missingProperty for "longitude" here.
        return SearchResultEntry.Coordinate(
                latitude = latitude ?: throw Util.missingProperty("latitude", "latitude",
                        reader),
                longitude = longitude ?: throw Util.missingProperty("longitude", "longitude",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SearchResultEntry.Coordinate?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in " +
                    ".nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 50 equals the finished text's length: 21 for the prefix, 28 for
        // "SearchResultEntry.Coordinate" and 1 for the closing parenthesis.
        return buildString(50) {
            append("GeneratedJsonAdapter(").append("SearchResultEntry.Coordinate")
                    .append(')')
        }
    }
}
