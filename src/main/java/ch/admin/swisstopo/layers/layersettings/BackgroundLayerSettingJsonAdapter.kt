/*
 * Converts BackgroundLayerSetting to and from a JSON object with the keys layer and isSelected.
 * The layer value goes through the adapter Moshi supplies for BackgroundMapLayer, and the flag
 * through Moshi's Boolean adapter; both are looked up once, when this adapter is built. fromJson
 * collects the fields in any order and builds the object only after the closing brace.
 */
package ch.admin.swisstopo.layers.layersettings

import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class BackgroundLayerSettingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BackgroundLayerSetting>() {
    /**
     * The order of names here sets the indices that selectName returns, so 0 is layer and 1 is
     * isSelected in fromJson's branches.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("layer", "isSelected")

    private val layerAdapter: JsonAdapter<BackgroundMapLayer> =
            moshi.adapter<BackgroundMapLayer>(BackgroundMapLayer::class.java, emptySet(),
            "layer")

    private val isSelectedAdapter: JsonAdapter<Boolean> =
            moshi.adapter<Boolean>(Boolean::class.java, emptySet(),
            "isSelected")

    /**
     * Capacity 44 is the exact length of the returned text: 21 for the prefix, 22 for the class
     * name, 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("BackgroundLayerSetting").append(')') }

    override fun fromJson(reader: JsonReader): BackgroundLayerSetting {
        var layer: BackgroundMapLayer? = null
        var isSelected: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key seen twice is read twice and the later value wins; an explicit JSON null
            // throws at once rather than counting as absent.
            when (reader.selectName(options)) {
                0 -> layer = layerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("layer",
    "layer", reader)
                1 -> isSelected = isSelectedAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("isSelected", "isSelected", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Keys absent from the object throw here, so both fields are required.
        return BackgroundLayerSetting(
            layer = layer ?: throw Util.missingProperty("layer", "layer", reader),
            isSelected = isSelected ?: throw Util.missingProperty("isSelected", "isSelected",
    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: BackgroundLayerSetting?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("layer")
        layerAdapter.toJson(writer, value.layer)
        writer.name("isSelected")
        isSelectedAdapter.toJson(writer, value.isSelected)
        writer.endObject()
    }
}
