/*
 * Reads and writes MapPositionLegacy as a JSON object of three float fields, left, top and zoom,
 * through one Float adapter from Moshi. Each field is required. A JSON null throws unexpectedNull
 * at once, while an absent field throws missingProperty after the object is closed. Names outside
 * options are skipped together with their value.
 */
package ch.admin.swisstopo.storage.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapPositionLegacyJsonAdapter(moshi: Moshi) : JsonAdapter<MapPositionLegacy>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("left", "top", "zoom")


    private val floatAdapter: JsonAdapter<Float> =
        moshi.adapter(Float::class.java, emptySet(), "left")

    override fun fromJson(reader: JsonReader): MapPositionLegacy {
        var left: Float? = null
        var top: Float? = null
        var zoom: Float? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // Matches against options: 0 for left, 1 for top, 2 for zoom.
            when (reader.selectName(this.options)) {
                0 -> left = this.floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "left",
                    "left", reader
                )
                1 -> top = this.floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "top",
                    "top", reader
                )
                2 -> zoom = this.floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "zoom",
                    "zoom", reader
                )
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Values are checked for presence only here, so a repeated name keeps the last value read.
        // For example, two left entries, 1 then 2, give left 2.
        return MapPositionLegacy(
            left ?: throw Util.missingProperty("left", "left", reader),
            top ?: throw Util.missingProperty("top", "top", reader),
            zoom ?: throw Util.missingProperty("zoom", "zoom", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapPositionLegacy?) {

        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in " + ".nullSafe() to write nullable values."
            )
        }
        // Output uses the same names fromJson accepts, in the order left, top, zoom, so a written
        // value reads back unchanged.
        writer.beginObject()
        writer.name("left")
        this.floatAdapter.toJson(writer, value_.left)
        writer.name("top")
        this.floatAdapter.toJson(writer, value_.top)
        writer.name("zoom")
        this.floatAdapter.toJson(writer, value_.zoom)
        writer.endObject()

    }

    override fun toString(): String = "GeneratedJsonAdapter(MapPositionLegacy)"
}
