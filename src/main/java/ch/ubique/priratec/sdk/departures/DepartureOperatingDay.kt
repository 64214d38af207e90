package ch.ubique.priratec.sdk.departures

import com.squareup.moshi.JsonClass

/**
 * A date range on which a timetable period runs, with its description.
 */
@JsonClass(generateAdapter = true)
data class DepartureOperatingDay(
    val rangeStartDate: String,
    val rangeEndDate: String,
    val rangeDescription: String
)
