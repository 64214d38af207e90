/*
 * Reads and writes LayerLegendResponse as a JSON object with one optional key, legendHtml, whose
 * value goes through Moshi's String adapter.
 */
package ch.admin.swisstopo.net.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LayerLegendResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LayerLegendResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("legendHtml")

    private val legendHtmlAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "legendHtml")

    /**
     * Unlike the required fields in the other adapters, a missing or null legendHtml just yields a
     * response with null HTML. Unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): LayerLegendResponse {
        reader.beginObject()
        var legendHtml: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> legendHtml = legendHtmlAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LayerLegendResponse(
                legendHtml = legendHtml
        )
    }

    override fun toJson(writer: JsonWriter, value_: LayerLegendResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("legendHtml")
        // When legendHtml is null, whether the pair appears in the output depends on the writer's
        // serializeNulls setting.
        legendHtmlAdapter.toJson(writer, value_.legendHtml)
        writer.endObject()
    }

    override fun toString(): String {
        // 41 is the length of "GeneratedJsonAdapter(LayerLegendResponse)": 21 + 19 + 1.
        return buildString(41) {
            append("GeneratedJsonAdapter(")
            append("LayerLegendResponse")
            append(')')
        }
    }
}
