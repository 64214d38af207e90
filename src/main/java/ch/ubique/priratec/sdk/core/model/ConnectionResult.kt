/*
 * Moshi-parsed list of connections, empty when missing, with two nullable request strings.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConnectionResult(
  val connections: List<Connection> = emptyList(),
  val nextRequest: String?,
  val prevRequest: String?
)
