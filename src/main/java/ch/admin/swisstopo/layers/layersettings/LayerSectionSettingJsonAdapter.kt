/*
 * Reads and writes LayerSectionSetting as a JSON object holding a titleKey string and a mapLayers
 * array. Each array element passes through the adapter Moshi holds for MapLayerSetting, so a
 * section's whole layer list is parsed or written in one call. Unknown keys are skipped, and both
 * known keys must be present and non-null.
 */
package ch.admin.swisstopo.layers.layersettings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class LayerSectionSettingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LayerSectionSetting>() {
    private val options: JsonReader.Options = JsonReader.Options.of("titleKey", "mapLayers")

    private val titleKeyAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "titleKey")

    /**
     * Types.newParameterizedType builds the List<MapLayerSetting> type, so Moshi returns a list
     * adapter whose elements are handled by the MapLayerSetting adapter; an empty array gives an
     * empty list.
     */
    private val mapLayersAdapter: JsonAdapter<List<MapLayerSetting>> =
            moshi.adapter<List<MapLayerSetting>>(Types.newParameterizedType(List::class.java,
    MapLayerSetting::class.java),
            emptySet(), "mapLayers")

    /**
     * 41 = 21 for the prefix + 19 for LayerSectionSetting + 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("LayerSectionSetting").append(')') }

    override fun fromJson(reader: JsonReader): LayerSectionSetting {
        var titleKey: String? = null
        var mapLayers: List<MapLayerSetting>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> titleKey = titleKeyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleKey", "titleKey", reader)
                1 -> mapLayers = mapLayersAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("mapLayers", "mapLayers", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any missing key throws here, after the whole object has been consumed.
        return LayerSectionSetting(
            titleKey = titleKey ?: throw Util.missingProperty("titleKey", "titleKey", reader),
            mapLayers = mapLayers ?: throw Util.missingProperty("mapLayers", "mapLayers", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LayerSectionSetting?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("titleKey")
        titleKeyAdapter.toJson(writer, value.titleKey)
        writer.name("mapLayers")
        mapLayersAdapter.toJson(writer, value.mapLayers)
        writer.endObject()
    }
}
