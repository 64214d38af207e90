/*
 * Holds one immutable snapshot of tracker statistics: timing, distance, speed, elevation and
 * point-count values.
 */
package ch.admin.swisstopo.app.shared.tracker

import java.io.Serializable

/**
 * As a Serializable data class it gets value-based equality and copy, and can go through Java
 * serialization.
 */
data class TrackerSummary(
    val timestamp: Long,
    val startTimestamp: Long,
    val movingSeconds: Long,
    val totalSeconds: Long,
    val distanceMeters: Double,
    val currentSpeed: Double,
    val averageSpeed: Double,
    val maximumSpeed: Double,
    val ascentMeters: Double,
    val descentMeters: Double,
    val currentElevation: Double,
    val minElevationMeters: Double,
    val maxElevationMeters: Double,
    val numberOfPoints: Long,
    val secondsSinceLastUpdate: Long,
) : Serializable
