/*
 * Reads and writes LayerUpdateInfo as JSON with "layerBodId", "layerId", "outdated" and
 * "lastUpdateEntries". Values are gathered in any key order into nullable locals, with the last
 * value of a repeated key kept. The result is built only once all four are non-null. The list is
 * read through a Moshi adapter for List of LayerUpdateInfoEntry, which delegates each element to
 * the entry adapter the Moshi instance supplies.
 */
package ch.admin.swisstopo.net.model.offlinemaps

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LayerUpdateInfoJsonAdapter(moshi: Moshi) : JsonAdapter<LayerUpdateInfo>() {
    /**
     * Branch indexes follow this order: 0 for "layerBodId", 1 for "layerId", 2 for "outdated" and
     * 3 for "lastUpdateEntries".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("layerBodId", "layerId", "outdated", "lastUpdateEntries")
    /**
     * One String adapter reads both identifiers. The "layerBodId" name only labels it in Moshi
     * errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "layerBodId")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "outdated")
    /**
     * A parameterized List type is needed to look up an adapter for a generic list, because
     * List::class alone carries no element type.
     */
    private val listOfEntryAdapter: JsonAdapter<List<LayerUpdateInfoEntry>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, LayerUpdateInfoEntry::class.java),
        emptySet(),
        "lastUpdateEntries"
    )

    override fun fromJson(reader: JsonReader): LayerUpdateInfo? {
        var layerBodId: String? = null
        var layerId: String? = null
        var outdated: Long? = null
        var lastUpdateEntries: List<LayerUpdateInfoEntry>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 from selectName and are skipped without error.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    layerBodId = stringAdapter.fromJson(reader)
                    if (layerBodId == null) {
                        throw Util.unexpectedNull("layerBodId", "layerBodId", reader)
                    }
                }
                1 -> {
                    layerId = stringAdapter.fromJson(reader)
                    if (layerId == null) {
                        throw Util.unexpectedNull("layerId", "layerId", reader)
                    }
                }
                2 -> {
                    outdated = longAdapter.fromJson(reader)
                    if (outdated == null) {
                        throw Util.unexpectedNull("outdated", "outdated", reader)
                    }
                }
                3 -> {
                    // An empty JSON array gives an empty list and passes. Only null is rejected
                    // here.
                    lastUpdateEntries = listOfEntryAdapter.fromJson(reader)
                    if (lastUpdateEntries == null) {
                        throw Util.unexpectedNull("lastUpdateEntries", "lastUpdateEntries", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Null checks run in argument order, so when several keys are missing the error names
        // "layerBodId".
        return LayerUpdateInfo(
            layerBodId ?: throw Util.missingProperty("layerBodId", "layerBodId", reader),
            layerId ?: throw Util.missingProperty("layerId", "layerId", reader),
            outdated ?: throw Util.missingProperty("outdated", "outdated", reader),
            lastUpdateEntries ?: throw Util.missingProperty("lastUpdateEntries", "lastUpdateEntries", reader)
        )
    }

    /**
     * Writes the four keys in a fixed order. A null value throws rather than producing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: LayerUpdateInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("layerBodId")
        stringAdapter.toJson(writer, value.layerBodId)
        writer.name("layerId")
        stringAdapter.toJson(writer, value.layerId)
        writer.name("outdated")
        longAdapter.toJson(writer, value.outdated)
        writer.name("lastUpdateEntries")
        listOfEntryAdapter.toJson(writer, value.lastUpdateEntries)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(LayerUpdateInfo)"
    }
}
