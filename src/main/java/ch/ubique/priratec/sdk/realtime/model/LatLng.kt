package ch.ubique.priratec.sdk.realtime.model

import com.squareup.moshi.JsonClass

/**
 * WGS84 position (degrees).
 */
@JsonClass(generateAdapter = true)
data class LatLng(
    val lat: Double,
    val lon: Double
)
