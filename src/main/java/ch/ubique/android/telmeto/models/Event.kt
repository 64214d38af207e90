package ch.ubique.android.telmeto.models

import java.time.Instant
import com.squareup.moshi.JsonClass

/**
 * Data class representing a single app usage event.
 *
 * @property timestamp The timestamp in milliseconds when the event was created
 * @property key The key of the event (e.g. appOpen, appUsage or uploadError)
 * @property tags Additional tags, see [EventBatch]
 * @property stringFields Additional fields for string values, see [EventBatch]
 * @property intFields Additional fields for long values, see [EventBatch]
 * @property doubleFields Additional fields for double values, see [EventBatch]
 * @property booleanFields Additional fields for boolean values, see [EventBatch]
 */
@JsonClass(generateAdapter = true)
data class Event(
    val timestamp: Long = System.currentTimeMillis(),
    val key: String,
    val tags: Map<String, String> = emptyMap(),
    val stringFields: Map<String, String> = emptyMap(),
    val intFields: Map<String, Long> = emptyMap(),
    val doubleFields: Map<String, Double> = emptyMap(),
    val booleanFields: Map<String, Boolean> = emptyMap()
) {
    override fun toString(): String {
        // Map plus merges the four maps into one Map<String, Any>. A key in several maps keeps the
        // later value, so booleanFields wins over doubleFields, then intFields, then stringFields.
        val fields = stringFields + intFields + doubleFields + booleanFields
        val serializedFields = fields.map { (key, value) -> "$key: $value" }
        val serializedTags = tags.map { (key, value) -> "$key: $value" }
        return buildString {
            // Instant.toString prints the millisecond timestamp as an ISO-8601 UTC instant.
            appendLine("\tKey: $key - Date: ${Instant.ofEpochMilli(timestamp)}")
            if (serializedTags.isNotEmpty()) {
                appendLine("\tTags:")
                // The first entry gets its indent from the prefix and the others from the
                // separator, so each tag sits on its own line with two tabs.
                appendLine("\t\t" + serializedTags.joinToString("\n\t\t"))
            }
            if (serializedFields.isNotEmpty()) {
                appendLine("\tFields:")
                appendLine("\t\t" + serializedFields.joinToString("\n\t\t"))
            }
        }
    }

    /**
     * Helper methods to create [Event]s
     */
    companion object {

        /**
         * Helper method to create an [Event]
         *
         * @return a [Event]
         */
        fun appOpen(): Event {
            // The timestamp defaults to the creation time.
            return Event(
                key = "appOpen"
            )
        }

        /**
         * Helper method to create an [Event]
         *
         * @param appOpenCount Parameter of the "appUsage" [Event]
         * @param foregroundDuration Parameter of the "appUsage" [Event]
         */
        fun appUsage(appOpenCount: Int, foregroundDuration: Long): Event {
            return Event(
                key = "appUsage",
                intFields = mapOf(
                    "foregroundDuration" to foregroundDuration,
                    "appOpenCount" to appOpenCount.toLong()
                )
            )
        }

        /**
         * Helper method to create an [Event]
         *
         * @param errorCode Parameter of the "uploadError" [Event]
         * @param errorTimestamp Timestamp the error happened at
         */
        fun uploadError(errorCode: String, errorTimestamp: Long): Event {
            // The event is dated at the error time, not at the time this object is built.
            return Event(
                timestamp = errorTimestamp,
                key = "uploadError",
                stringFields = mapOf("errorCode" to errorCode)
            )
        }

    }

}
