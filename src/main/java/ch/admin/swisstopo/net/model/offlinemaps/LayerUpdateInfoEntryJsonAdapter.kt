/*
 * Reads and writes LayerUpdateInfoEntry as JSON with "lastUpdate", "lastChecked" and
 * "boundingBox". fromJson loops over the keys in any order and keeps the last value of a repeated
 * key. It throws when a value is an explicit null or a key is missing, and skips unknown keys. The
 * nested box goes through a BoundingBox adapter taken from the same Moshi instance, so box errors
 * come from that adapter.
 */
package ch.admin.swisstopo.net.model.offlinemaps

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LayerUpdateInfoEntryJsonAdapter(moshi: Moshi) : JsonAdapter<LayerUpdateInfoEntry>() {
    /**
     * The index order matches the when branches: 0 for "lastUpdate", 1 for "lastChecked" and 2 for
     * "boundingBox".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lastUpdate", "lastChecked", "boundingBox")
    /**
     * One primitive long adapter reads both timestamps. The field name only labels it in Moshi's
     * errors.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "lastUpdate")
    private val boundingBoxAdapter: JsonAdapter<BoundingBox> = moshi.adapter(BoundingBox::class.java, emptySet(), "boundingBox")

    override fun fromJson(reader: JsonReader): LayerUpdateInfoEntry? {
        var lastUpdate: Long? = null
        var lastChecked: Long? = null
        var boundingBox: BoundingBox? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A -1 result leaves the unknown name unread, so both the name and the value are
            // skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here raises unexpectedNull and is never replaced by 0.
                    lastUpdate = longAdapter.fromJson(reader)
                    if (lastUpdate == null) {
                        throw Util.unexpectedNull("lastUpdate", "lastUpdate", reader)
                    }
                }
                1 -> {
                    lastChecked = longAdapter.fromJson(reader)
                    if (lastChecked == null) {
                        throw Util.unexpectedNull("lastChecked", "lastChecked", reader)
                    }
                }
                2 -> {
                    boundingBox = boundingBoxAdapter.fromJson(reader)
                    if (boundingBox == null) {
                        throw Util.unexpectedNull("boundingBox", "boundingBox", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Missing keys are reported in argument order, so when several are absent the first
        // reported is "lastUpdate".
        return LayerUpdateInfoEntry(
            lastUpdate ?: throw Util.missingProperty("lastUpdate", "lastUpdate", reader),
            lastChecked ?: throw Util.missingProperty("lastChecked", "lastChecked", reader),
            boundingBox ?: throw Util.missingProperty("boundingBox", "boundingBox", reader)
        )
    }

    /**
     * Writes the keys in fixed order, whatever order they were read in. A null value throws unless
     * the adapter is wrapped with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: LayerUpdateInfoEntry?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lastUpdate")
        longAdapter.toJson(writer, value.lastUpdate)
        writer.name("lastChecked")
        longAdapter.toJson(writer, value.lastChecked)
        writer.name("boundingBox")
        boundingBoxAdapter.toJson(writer, value.boundingBox)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(LayerUpdateInfoEntry)"
    }
}
