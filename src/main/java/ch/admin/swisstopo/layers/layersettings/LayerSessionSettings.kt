/*
 * Holds the layer settings of one session, a map topic and its topic settings, with value equality
 * so two sessions compare by content.
 */
package ch.admin.swisstopo.layers.layersettings

import ch.admin.swisstopo.app.shared.Layer.MapTopic
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LayerSessionSettings(
    val mapTopic: MapTopic,
    val topicSettings: TopicSettings
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerSessionSettings) return false

        if (mapTopic != other.mapTopic) return false
        if (topicSettings != other.topicSettings) return false

        return true
    }

    /**
     * Combines both field hashes as 31 * hash(mapTopic) + hash(topicSettings), matching the two
     * fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = mapTopic.hashCode()
        result = 31 * result + topicSettings.hashCode()
        return result
    }

    override fun toString(): String {
        return "LayerSessionSettings(mapTopic=$mapTopic, topicSettings=$topicSettings)"
    }
}
