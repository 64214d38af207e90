/*
 * Holds a fixed set of composable lambdas, each mapping one kind of departure-list entry or
 * response state to a default renderer. Every lambda only passes its argument on to a single
 * default UI function and keeps no state. Two pairs share a renderer: departureItem and
 * timetableNotAvailable both show the timetable-unavailable view, and departureCard and
 * currentlyNoDepartures both show the no-departures view.
 */
package app.endless

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.departures2.DepartureListItem
import ch.ubique.priratec.sdk.departures.DeparturesResponse
import transport.mapping.MarkerMapper
import transport.mapping.TransportIconMapper
import ui.departure.DefaultCurrentlyNoDepartures
import ui.departure.DefaultDeparture
import ui.departure.DefaultLoadingError
import ui.departure.DefaultLoadingIndicator
import ui.departure.DefaultStationOperatingDays
import ui.departure.DefaultTimetableNotAvailable
import ui.departure.DefaultPriratecError
import ui.departure.dateHeader
import ui.departure.dayWithoutDeparture

object StationDepartureComposables {

    val departureItem: (@Composable (DeparturesResponse) -> Unit) =
        { DefaultTimetableNotAvailable(it) }

    val departureCard: (@Composable (DeparturesResponse) -> Unit) =
        { DefaultCurrentlyNoDepartures(it) }

    /**
     * Renders the operating-days row for an OperatingDays entry.
     */
    val sectionHeader: (@Composable (DepartureListItem.OperatingDays) -> Unit) = { item ->
        DefaultStationOperatingDays(
            data = item
        )
    }

    /**
     * Renders the date header for a DateHeader entry.
     */
    val stationHeader: (@Composable (DepartureListItem.DateHeader) -> Unit) = { item ->
        dateHeader(
            item
        )
    }

    /**
     * Renders the notice for a day that has no departures.
     */
    val message: (@Composable (DepartureListItem.DayWithoutDepartures) -> Unit) = { item ->
        dayWithoutDeparture(
            item
        )
    }

    /**
     * Only the wrapped departure is passed on, not the list item. The two mappers are forwarded
     * unchanged, and every row gets 20 dp of horizontal padding.
     */
    val departureListItem: (
        @Composable (
            DepartureListItem.Departure,
            TransportIconMapper,
            MarkerMapper
        ) -> Unit
    ) = { item, transportTypeIconProvider, statusTypeResourceProvider ->
        DefaultDeparture(
            departure = item.departure,
            iconProvider = transportTypeIconProvider,
            resProvider = statusTypeResourceProvider,
            modifier = Modifier.padding(horizontal = 20.dp)
        )
    }

    /**
     * Takes no argument, so it fits a plain composable slot.
     */
    val loading = @Composable { DefaultLoadingIndicator() }

    /**
     * Although named empty, it is typed on LoadingError and draws the loading-error view.
     */
    val empty: @Composable (DepartureListItem.LoadingError) -> Unit = { DefaultLoadingError(it) }

    val error: @Composable (DepartureListItem.PriratecError) -> Unit = { DefaultPriratecError(it) }

    val timetableNotAvailable: (@Composable (DeparturesResponse) -> Unit) =
        { DefaultTimetableNotAvailable(it) }

    val currentlyNoDepartures: (@Composable (DeparturesResponse) -> Unit) =
        { DefaultCurrentlyNoDepartures(it) }
}
