/*
 * Holds one stop on a route: its location, time, delays, cancel flag and platform details. Because
 * time, delay, delayExact, canceled and platformId have defaults, JSON may omit those keys.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass
import transport.PathType

@JsonClass(generateAdapter = true)
data class Checkpoint(
    val location: Location,
    val time: Long = 0,
    val delay: Long = 0,
    val delayExact: Long = 0,
    val canceled: Boolean = false,
    val platform: String?,
    val platformId: String? = null,
    val platformType: PathType?,
    val platformChanged: Boolean,
    val relativePositionOnPolyline: Double?
)
