/*
 * Models each row a departure list can show: a loading row, load or service error rows, date
 * headers, single departures, operating-day info and empty-day markers, as one sealed type that
 * can be handled exhaustively.
 */
package app.departures2

import ch.ubique.priratec.sdk.core.model.DepartureSection
import ch.ubique.priratec.sdk.departures.DepartureTimetablePeriod
import model.ViadiErrorCode
import java.time.LocalDate

sealed interface DepartureListItem {

    data object Loading : DepartureListItem

    data class LoadingError(val exception: Exception) : DepartureListItem


    data class PriratecError(val code: ViadiErrorCode) : DepartureListItem


    data class DateHeader(val date: LocalDate) : DepartureListItem

    data class Departure(
        val departure: DepartureSection
    ) : DepartureListItem


    /**
     * Operating days are kept both as the raw text and as parsed timetable periods.
     */
    data class OperatingDays(
        val rawOperatingDays: String,
        val structuredOperatingDays: List<DepartureTimetablePeriod>
    ) : DepartureListItem


    data class DayWithoutDepartures(val date: LocalDate) : DepartureListItem

}
