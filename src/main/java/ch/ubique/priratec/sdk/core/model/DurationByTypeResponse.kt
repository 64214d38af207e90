/*
 * Durations for public transport, walking and bike; bike is optional.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DurationByTypeResponse(
	val publicTransport: Long,
	val walking: Long,
	val bike: Long?,
)
