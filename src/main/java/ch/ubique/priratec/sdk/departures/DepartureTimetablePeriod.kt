/*
 * Holds a timetablePeriod string with its list of operating days, marked for a Moshi-generated
 * adapter.
 */
package ch.ubique.priratec.sdk.departures

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DepartureTimetablePeriod(
    val timetablePeriod: String,
    val operatingDays: List<DepartureOperatingDay>
)
