/*
 * Converts LayerSessionSettings to and from a JSON object with the keys mapTopic and
 * topicSettings. Both values are handed to the adapters Moshi provides for MapTopic and
 * TopicSettings, so their nested shape is decided there, not here. Reading fills two nullable
 * locals in whatever order the keys appear and then calls the constructor; writing emits mapTopic
 * first, then topicSettings.
 */
package ch.admin.swisstopo.layers.layersettings

import ch.admin.swisstopo.app.shared.Layer.MapTopic
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class LayerSessionSettingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LayerSessionSettings>() {
    /**
     * Index 0 matches mapTopic and 1 matches topicSettings; selectName yields -1 for any other
     * key, which is skipped along with its value.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("mapTopic", "topicSettings")

    private val mapTopicAdapter: JsonAdapter<MapTopic> =
            moshi.adapter<MapTopic>(MapTopic::class.java, emptySet(), "mapTopic")

    private val topicSettingsAdapter: JsonAdapter<TopicSettings> =
            moshi.adapter<TopicSettings>(TopicSettings::class.java, emptySet(),
            "topicSettings")

    /**
     * 42 = 21 for the prefix + 20 for LayerSessionSettings + 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("LayerSessionSettings").append(')') }

    override fun fromJson(reader: JsonReader): LayerSessionSettings {
        var mapTopic: MapTopic? = null
        var topicSettings: TopicSettings? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either key throws here, separate from the missing-key error
                // raised at construction.
                0 -> mapTopic = mapTopicAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("mapTopic", "mapTopic", reader)
                1 -> topicSettings = topicSettingsAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("topicSettings", "topicSettings", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both fields are required; an absent key fails only after endObject.
        return LayerSessionSettings(
            mapTopic = mapTopic ?: throw Util.missingProperty("mapTopic", "mapTopic", reader),
            topicSettings = topicSettings ?: throw Util.missingProperty("topicSettings",
    "topicSettings", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LayerSessionSettings?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mapTopic")
        mapTopicAdapter.toJson(writer, value.mapTopic)
        writer.name("topicSettings")
        topicSettingsAdapter.toJson(writer, value.topicSettings)
        writer.endObject()
    }
}
