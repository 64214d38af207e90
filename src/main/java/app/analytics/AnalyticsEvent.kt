/*
 * Defines the closed set of analytics events the app reports, each with a key string and, where it
 * differs from the defaults, a sample interval, typed fields or string tags. The data classes turn
 * their constructor arguments into fields or tags once, when they are built. The base properties
 * therefore already hold the final values, which AnalyticsManager.trackEvent forwards unchanged.
 */
package app.analytics

import tracking.EventField
import tracking.SampleInterval
import analytics.ShareDestination
import imaging.StoryItem
import java.util.Locale

/**
 * Defaults make an event with no payload sampled at SampleInterval.INSTANT, and subclasses
 * override only what they carry.
 */
sealed class AnalyticsEvent(
    val key: String,
    val sampleRate: SampleInterval = SampleInterval.INSTANT,
    val fields: List<EventField<*>> = emptyList(),
    val tags: Map<String, String> = emptyMap(),
) {
    object ShareLinkOpened : AnalyticsEvent("shareLinkOpened")
    object PoiShareLinkOpened : AnalyticsEvent("poiShareLinkOpened")

    data class CurrentBackgroundLayer(val mapTitleKey: String) : AnalyticsEvent(
        "currentBackgroundLayer",
        sampleRate = SampleInterval.WEEKLY,
        tags = mapOf("titleKey" to mapTitleKey)
    )

    /**
     * Property names and sent field names differ in places (hiking is sent as "hike", skitour as
     * "ski"), so renaming a property does not change what is reported.
     */
    data class TourCount(
        val total: Int,
        val hiking: Int,
        val bicycle: Int,
        val mountainbike: Int,
        val recorded: Int,
        val skitour: Int,
        val snowshoe: Int
    ) : AnalyticsEvent(
        "tourCount",
        sampleRate = SampleInterval.WEEKLY,
        fields = listOf(
            EventField.IntField("total", total),
            EventField.IntField("hike", hiking),
            EventField.IntField("bicycle", bicycle),
            EventField.IntField("mountainbike", mountainbike),
            EventField.IntField("recorded", recorded),
            EventField.IntField("ski", skitour),
            EventField.IntField("snowshoe", snowshoe),
        )
    )

    /**
     * A null class or subclass is sent as the text "null", because toString on a null String?
     * returns that.
     */
    data class PoiDetailView(
        val poiClass: String?,
        val poiSubClass: String?
    ) : AnalyticsEvent(
        "poiDetailView",
        tags = mapOf(
            "poiClass" to poiClass.toString(),
            "poiSubclass" to poiSubClass.toString()
        )
    )

    data class OSMNote(val backlink: String, val notelink: String) : AnalyticsEvent(
        "osmNote",
        fields = listOf(
            EventField.StringField("backlink", backlink),
            EventField.StringField("notelink", notelink)
        )
    )

    /**
     * The style tag is lowercased with Locale.ROOT, so it does not depend on the device language,
     * and a null style is sent as "null".
     */
    data class SmartStoryShared(
        val style: StoryItem?,
        val usingMapBackground: Boolean,
        val destination: ShareDestination
    ) : AnalyticsEvent(
        "smartStoryShared",
        tags = mapOf(
            "style" to style?.name?.lowercase(Locale.ROOT).toString(),
            "usingMapBackground" to usingMapBackground.toString(),
            "exportDestination" to destination.value,
        )
    )
}
