/*
 * Reads and writes PoiMetadataStorageModel as a JSON object with the single key quellenverweise.
 * Its value goes to a Moshi map adapter for Map<String, PoiMetadata>. Other keys are skipped, and
 * quellenverweise itself is required.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PoiMetadataStorageModelJsonAdapter(moshi: Moshi) : JsonAdapter<PoiMetadataStorageModel>() {
    private val options = JsonReader.Options.of("quellenverweise")
    /**
     * newParameterizedType keeps the key and value types, which a plain Map class would lose to
     * erasure, so Moshi can decode each map value as PoiMetadata.
     */
    private val quellenverweiseAdapter = moshi.adapter<Map<String, PoiMetadata>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java, PoiMetadata::class.java
        ),
        emptySet(), "quellenverweise"
    )

    override fun fromJson(reader: JsonReader): PoiMetadataStorageModel {
        var quellenverweise: Map<String, PoiMetadata>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws unexpectedNull here, while an absent key is reported
                // after the loop; for example, {"other":1} ends with missingProperty.
                0 -> quellenverweise = quellenverweiseAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("quellenverweise", "quellenverweise", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PoiMetadataStorageModel(
            quellenverweise = quellenverweise
                ?: throw Util.missingProperty("quellenverweise", "quellenverweise", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PoiMetadataStorageModel?) {
        // As in the PoiMetadata adapter, null input throws, and nullable values need the adapter
        // wrapped with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("quellenverweise")
        quellenverweiseAdapter.toJson(writer, value.quellenverweise)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(" + "PoiMetadataStorageModel" + ")"
}
