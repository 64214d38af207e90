/*
 * Reads and writes TopicSettings as a JSON object with the keys showAlphaControls,
 * backgroundLayers and layerSections. Each value goes through a Moshi adapter built once in the
 * constructor. Parsing collects the values into nullable locals and then copies them onto a fresh
 * TopicSettings, so a missing showAlphaControls keeps its false default.
 */
package ch.admin.swisstopo.layers.layersettings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TopicSettingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TopicSettings>() {
    /**
     * Key order matters, because selectName returns the index that the when in fromJson branches
     * on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("showAlphaControls",
            "backgroundLayers",
            "layerSections")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "showAlphaControls")

    private val backgroundLayersAdapter: JsonAdapter<List<BackgroundLayerSetting>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java,
            BackgroundLayerSetting::class.java), emptySet(), "backgroundLayers")

    private val layerSectionsAdapter: JsonAdapter<List<LayerSectionSetting>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java,
            LayerSectionSetting::class.java), emptySet(), "layerSections")

    /**
     * An explicit JSON null for any key throws through Util.unexpectedNull, and unknown keys are
     * skipped along with their values. A missing list key falls back to the unset lateinit
     * property, which throws UninitializedPropertyAccessException, so both lists must be present.
     */
    override fun fromJson(reader: JsonReader): TopicSettings {
        reader.beginObject()
        var showAlphaControls: Boolean? = null
        var backgroundLayers: List<BackgroundLayerSetting>? = null
        var layerSections: List<LayerSectionSetting>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> showAlphaControls = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("showAlphaControls", "showAlphaControls", reader)
                1 -> backgroundLayers = backgroundLayersAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("backgroundLayers", "backgroundLayers", reader)
                2 -> layerSections = layerSectionsAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("layerSections", "layerSections", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TopicSettings().apply {
            this.showAlphaControls = showAlphaControls ?: this.showAlphaControls
            this.backgroundLayers = backgroundLayers ?: this.backgroundLayers
            this.layerSections = layerSections ?: this.layerSections
        }
    }

    /**
     * Always writes all three keys, so both lists must be set on the value.
     */
    override fun toJson(writer: JsonWriter, value_: TopicSettings?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("showAlphaControls")
        booleanAdapter.toJson(writer, value_.showAlphaControls)
        writer.name("backgroundLayers")
        backgroundLayersAdapter.toJson(writer, value_.backgroundLayers)
        writer.name("layerSections")
        layerSectionsAdapter.toJson(writer, value_.layerSections)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 35 is the exact length of "GeneratedJsonAdapter(TopicSettings)": 21 + 13 + 1.
        return buildString(35) {
            append("GeneratedJsonAdapter(")
            append("TopicSettings")
            append(')')
        }
    }
}
