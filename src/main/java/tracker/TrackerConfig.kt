package tracker

import android.content.Intent

/**
 * Settings of a recording service.
 * @param launchIntent opened from the notification
 * @param locationTimeoutMillis time without movement before the "no movement" notice
 * @param minAccuracyMeters moves shorter than this do not count as movement
 * @param updateInterval requested time between location updates, in ms
 * @param movedDistanceThreshold distance that counts as movement (0 turns the notice off)
 * @param reportDistanceThreshold a fix is forwarded once it is farther than this from the last one
 * @param noMovementDelay time without movement before the notice, in ms
 */
data class TrackerConfig(
    val launchIntent: Intent,
    val locationTimeoutMillis: Long = 300_000L,
    val minAccuracyMeters: Float = 40f,
    val updateInterval: Long = 1_000L,
    val movedDistanceThreshold: Float = minAccuracyMeters,
    val reportDistanceThreshold: Float = 0f,
    val noMovementDelay: Long = locationTimeoutMillis,
)
