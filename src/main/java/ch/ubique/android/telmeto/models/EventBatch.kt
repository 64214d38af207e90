package ch.ubique.android.telmeto.models

import com.squareup.moshi.JsonClass

/**
 * Data class representing a batch of events.
 *
 * @property appId The app id used as identifier for uploaded events
 * @property events List of [Event]
 */
@JsonClass(generateAdapter = true)
data class EventBatch(
    val appId: String,
    val events: List<Event>
) {
    override fun toString(): String {
        return buildString {
            appendLine("--- Batch start ---")
            appendLine("App ID: $appId")
            appendLine("Events:")
            events.forEachIndexed { index, event ->
                appendLine("# ${index + 1}")
                appendLine("$event")
            }
            // Uses append, so the text has no trailing newline.
            append("--- Batch end ---")
        }
    }
}
