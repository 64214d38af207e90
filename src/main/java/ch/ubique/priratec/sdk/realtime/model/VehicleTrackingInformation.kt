/*
 * Holds one vehicle's tracked position and motion values, with Moshi generating its JSON adapter;
 * only vehicleId, quality and additionalData have no defaults.
 */
package ch.ubique.priratec.sdk.realtime.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VehicleTrackingInformation(val vehicleId: String, val latitude: Double = 0.0, val longitude: Double = 0.0, val referenceTime: Long = 0L, val progress: Double = 0.0, val maxExtrapolation: Double = 0.0, val relativeVelocity: Double = 0.0, val expiryTime: Long = 0L, val quality: String?, val additionalData: Map<String, String>?)
