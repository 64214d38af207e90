/*
 * Holds a departures answer: station, departure sections, a timetable flag, optional operating-day
 * data and nextRequest/prevRequest strings, marked for a Moshi-generated adapter.
 */
package ch.ubique.priratec.sdk.departures

import ch.ubique.priratec.sdk.core.model.DepartureSection
import ch.ubique.priratec.sdk.core.model.Location

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeparturesResponse(
    val station: Location,
    val departures: List<DepartureSection>,
    val timetableAvailable: Boolean,
    val structuredOperatingDays: List<DepartureTimetablePeriod>?,
    val operatingDays: String?,
    val nextRequest: String?,
    val prevRequest: String?
)
