/*
 * Reads and writes MapLayerSetting as a JSON object with four keys: layer, isSelected, alpha and
 * titleKey. The layer value goes through the adapter Moshi provides for MapLayer, and the others
 * through Moshi's Boolean, Float and String adapters, each looked up once at construction. Parsing
 * accepts keys in any order and skips unknown ones; writing emits them in the order the options
 * list them.
 */
package ch.admin.swisstopo.layers.layersettings

import ch.admin.swisstopo.app.shared.Layer.MapLayer
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class MapLayerSettingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapLayerSetting>() {
    /**
     * The position in this list is the index selectName returns, 0 for layer through 3 for
     * titleKey, and must stay in step with the when branches in fromJson.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("layer", "isSelected", "alpha", "titleKey")

    private val layerAdapter: JsonAdapter<MapLayer> =
            moshi.adapter<MapLayer>(MapLayer::class.java, emptySet(), "layer")

    private val isSelectedAdapter: JsonAdapter<Boolean> =
            moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "isSelected")

    /**
     * alpha is read and written as a plain Float; this adapter checks no range, so whatever number
     * the JSON holds reaches the object.
     */
    private val alphaAdapter: JsonAdapter<Float> =
            moshi.adapter<Float>(Float::class.java, emptySet(), "alpha")

    private val titleKeyAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "titleKey")

    /**
     * 37 = 21 for the prefix + 15 for MapLayerSetting + 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("MapLayerSetting").append(')') }

    override fun fromJson(reader: JsonReader): MapLayerSetting {
        var layer: MapLayer? = null
        var isSelected: Boolean? = null
        var alpha: Float? = null
        var titleKey: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, its later value overwrites the earlier one; a null value throws
            // JsonDataException at once.
            when (reader.selectName(options)) {
                0 -> layer = layerAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("layer", "layer", reader)
                1 -> isSelected = isSelectedAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("isSelected", "isSelected", reader)
                2 -> alpha = alphaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("alpha",
    "alpha", reader)
                3 -> titleKey = titleKeyAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("titleKey", "titleKey", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All four keys are required, and an object lacking any of them throws here, naming the
        // first missing field in constructor order.
        return MapLayerSetting(
            layer = layer ?: throw Util.missingProperty("layer", "layer", reader),
            isSelected = isSelected ?: throw Util.missingProperty("isSelected", "isSelected",
    reader),
            alpha = alpha ?: throw Util.missingProperty("alpha", "alpha", reader),
            titleKey = titleKey ?: throw Util.missingProperty("titleKey", "titleKey", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MapLayerSetting?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("layer")
        layerAdapter.toJson(writer, value.layer)
        writer.name("isSelected")
        isSelectedAdapter.toJson(writer, value.isSelected)
        writer.name("alpha")
        alphaAdapter.toJson(writer, value.alpha)
        writer.name("titleKey")
        titleKeyAdapter.toJson(writer, value.titleKey)
        writer.endObject()
    }
}
