/*
 * A Section subtype for departures that passes each of its shared fields to the Section
 * constructor in the same order, with null as the final argument, and adds its own nullable
 * railServiceInfos list.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass
import model.SectionType

/**
 * The generated Moshi adapter reads every constructor field, and it leaves railServiceInfos null
 * when the JSON omits it.
 */
@JsonClass(generateAdapter = true)
data class DepartureSection(
  override val from: Checkpoint,
  override val to: Checkpoint,
  override val route: Route?,
  override val distance: Int?,
  override val polyline: String?,
  override val prePolyline: String?,
  override val postPolyline: String?,
  override val publibikeNetwork: String?,
  override val rentalServiceName: String?,
  override val mobilityCarAvailableUntil: Long?,
  override val type: SectionType,
  override val hints: List<Hint>,
  val railServiceInfos: List<RailServiceInfo>?
) : Section(
  from,
  to,
  route,
  distance,
  polyline,
  prePolyline,
  postPolyline,
  publibikeNetwork,
  rentalServiceName,
  mobilityCarAvailableUntil,
  type,
  hints,
  null
)
