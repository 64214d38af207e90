/*
 * Holds fixed composable renderers for each departure list item kind, so each list row reuses the
 * same lambda instance instead of building a new one.
 */
package app.publictransport

import androidx.compose.runtime.Composable
import app.departures2.DepartureListItem
import app.theme.SwisstopoTypography
import ui.departure.dateHeader

internal object StationDeparturesScreenSingletons {
    /**
     * Operating-days rows are accepted but draw nothing.
     */
    val operatingDaysItem: @Composable (DepartureListItem.OperatingDays) -> Unit = { _ -> }
    val dateHeaderItem: @Composable (DepartureListItem.DateHeader) -> Unit = { item ->
        dateHeader(item, textStyle = SwisstopoTypography.withBold(SwisstopoTypography.small))
    }
    val dayWithoutDeparturesItem: @Composable (DepartureListItem.DayWithoutDepartures) -> Unit =
        { StationEmptyDepartures() }
    val loadingItem: @Composable () -> Unit = { LoadingIndicator() }
}
