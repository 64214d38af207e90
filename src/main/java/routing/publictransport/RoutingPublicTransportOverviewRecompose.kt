/*
 * Draws the public transport tab of routing: a row with start and destination, a date and time
 * row, and a paged list of connections, all read from State holders the caller owns. Edits leave
 * through RoutingCallbacks and the passed lambdas. Changes to day, time or departure/arrival mode
 * end with callbacks.confirm(), while cancelling the time picker calls callbacks.cancel(). The
 * selected connection is the one with selectedItemId, else the first. While tab 0 is current, both
 * the selection and all connections are handed to the map.
 */
package routing.publictransport

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.retrofit.cron.ResourceState
import app.tour.sections.PublicTransportConnectionViewState
import app.tour.sections.RoutingSummaryViewState
import app.tour.sections.TourSection
import ch.admin.swisstopo.R
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Formatters are immutable, so one instance of each serves every row. The day name from the EEE
 * pattern follows the default locale.
 */
private val TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm")
private val DATE_FORMAT = DateTimeFormatter.ofPattern("EEE d.M.yyyy")

/**
 * Public transport connections tab: start and destination (tap opens the picker, the button swaps
 * them), date and time of the search with day buttons and departure/arrival mode, and the list of
 * connections with earlier/later paging. The selected connection and the alternatives are handed
 * to the map; a tap on a connection opens its detail.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RoutingPublicTransportOverviewRecompose(
    startPoint: State<RoutingPoint>,
    destinationPoint: State<RoutingPoint?>,
    searchState: State<TimeAndDate>,
    selectedItemId: State<String?>,
    loadMore: (Boolean) -> Unit,
    onConnectionClicked: (PublicTransportConnectionViewState) -> Unit,
    displayConnection: (PublicTransportConnectionViewState?) -> Unit,
    displayAlternativeConnections: (List<PublicTransportConnectionViewState>) -> Unit,
    selectedTab: State<Int>,
    showSelection: () -> Unit,
    callbacks: RoutingCallbacks,
    connections: State<List<PublicTransportConnectionViewState>>,
    isLoading: State<Boolean>,
    loadState: State<ResourceState<Unit>>,
    scrollIndex: State<Int?>,
    durations: State<ResourceState<RoutingSummaryViewState>>,
) {
    val connectionList = connections.value
    // When the id is null or matches no connection, the first connection counts as selected; the
    // result is null only for an empty list.
    val selected = connectionList.firstOrNull { it.connectionId == selectedItemId.value }
        ?: connectionList.firstOrNull()
    val listState = rememberLazyListState()

    // The map shows the alternatives and the selected connection while this tab is the current one.
    LaunchedEffect(connectionList, selected, selectedTab.value) {
        // Tab 0 is this tab, and other tabs leave the map alone. The effect reruns whenever the
        // list, the selection or the tab changes, so the map follows each of them.
        if (selectedTab.value == 0) {
            displayAlternativeConnections(connectionList)
            displayConnection(selected)
        }
    }
    // After a new first page the list opens at the index the view model picked (+1 for the
    // "earlier" row).
    LaunchedEffect(scrollIndex.value, connectionList.isNotEmpty()) {
        // A null index means no scroll was asked for. The list's emptiness is part of the effect
        // key, so a request made before the data arrived runs once the list fills. Index 3 scrolls
        // to item 4, because item 0 is the earlier button.
        val index = scrollIndex.value ?: return@LaunchedEffect
        if (connectionList.isNotEmpty()) listState.scrollToItem(index + 1)
    }

    // Drags on the list open the sheet before they scroll the list, as in the picker.
    Column(Modifier.fillMaxSize().nestedScroll(rememberNestedScrollInteropConnection())) {
        PointsRow(startPoint.value, destinationPoint.value, durations.value, showSelection, callbacks)
        HorizontalDivider()
        DateTimeRow(searchState.value, callbacks)
        HorizontalDivider()

        val state = loadState.value
        // The branches are checked in order. An error replaces the list only when there is nothing
        // to show, so a failed paging call keeps the loaded connections. An empty list is "no
        // connections" only after a Result; otherwise it shows a spinner.
        when {
            state is ResourceState.Error && connectionList.isEmpty() -> Column(
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Uses the exception's own message when it has one, else the generic error text;
                // the button calls the retry the error state carries.
                Text(state.exception.message ?: stringResource(R.string.routing_connections_error))
                TextButton(onClick = state.retry) { Text(stringResource(R.string.routing_retry)) }
            }

            connectionList.isEmpty() && state is ResourceState.Result -> Text(
                stringResource(R.string.routing_no_connections),
                Modifier.padding(16.dp)
            )

            connectionList.isEmpty() -> LoadingWidgetRecompose()

            else -> LazyColumn(Modifier.fillMaxSize(), listState) {
                // The earlier button is always row 0; this is the offset the scroll effect adds 1
                // for.
                item {
                    TextButton(onClick = { loadMore(true) }, Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.routing_earlier_connections))
                    }
                }
                // Rows are keyed by connectionId so they keep their identity when earlier
                // connections are added in front. LazyColumn throws on duplicate keys, so ids must
                // be unique within the list. The card hands its index back, and the lambdas look
                // the connection up in the same list.
                itemsIndexed(connectionList, key = { _, connection -> connection.connectionId }) { index, connection ->
                    ConnectionCardRecompose(
                        connection,
                        { onConnectionClicked(connectionList[it]) },
                        connection == selected,
                        { callbacks.selectItem(connectionList[it].connectionId) },
                        index
                    )
                }
                item {
                    // The last row is a spinner only while the loading flag is set and the state
                    // is Loading; in any other mix the later button shows.
                    if (isLoading.value && state is ResourceState.Loading) {
                        LoadingWidgetRecompose()
                    } else {
                        TextButton(onClick = { loadMore(false) }, Modifier.fillMaxWidth()) {
                            Text(stringResource(R.string.routing_later_connections))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Tapping the labels opens the point picker, and the icon button swaps start and destination.
 */
@Composable
private fun PointsRow(
    start: RoutingPoint,
    destination: RoutingPoint?,
    durations: ResourceState<RoutingSummaryViewState>,
    showSelection: () -> Unit,
    callbacks: RoutingCallbacks,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            Modifier
                .weight(1f)
                .clickable(onClick = showSelection)
        ) {
            Text(stringResource(R.string.routing_from_label) + " " + pointLabel(start))
            // With no destination, only the label shows.
            Text(stringResource(R.string.routing_to_label) + " " + (destination?.let { pointLabel(it) } ?: ""))
            (durations as? ResourceState.Result)?.data?.let { summary ->
                Text("${summary.publicTransport / 60} min", Modifier.padding(top = 2.dp))
            }
        }
        val swap = stringResource(R.string.routing_swap_points)
        // The icon has no text of its own, so the swap label is set as its content description for
        // screen readers.
        IconButton(onClick = { callbacks.swapPoints() }, Modifier.semantics { contentDescription = swap }) { RoutingSelectionSingletons.SortIcon() }
    }
}

@Composable
private fun pointLabel(point: RoutingPoint): String = when (point) {
    RoutingPoint.CurrentLocation -> stringResource(R.string.routing_current_location)
    is RoutingPoint.Custom -> point.label
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DateTimeRow(search: TimeAndDate, callbacks: RoutingCallbacks) {
    // Kept with remember, so the dialog's visibility belongs to this composition only.
    var showTimePicker by remember { mutableStateOf(false) }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Runs the previous-day action and then confirms the changed search; the next-day button
        // below does the same forward.
        IconButton(onClick = { PreviousDayAction(callbacks)(); callbacks.confirm() }) { RoutingOverviewSingletons.ArrowIcon() }
        Text(
            search.date.format(DATE_FORMAT) + "  " + search.time.format(TIME_FORMAT),
            Modifier
                .weight(1f)
                .clickable { showTimePicker = true }
        )
        IconButton(onClick = { NextDayAction(callbacks)(); callbacks.confirm() }) { RoutingOverviewSingletons.TrailingIcon() }
        // Flips between departure and arrival and confirms. The label shows the current mode, not
        // the mode it switches to.
        TextButton(
            onClick = {
                callbacks.setSearchMode(!search.isDeparture)
                callbacks.confirm()
            },
            content = if (search.isDeparture) RoutingOverviewSingletons.DepartureTitleButton
            else RoutingOverviewSingletons.ArrivalTitleButton
        )
    }
    if (showTimePicker) {
        // Starts at the searched time; the third argument sets a 24-hour clock.
        val timeState = rememberTimePickerState(search.time.hour, search.time.minute, true)
        // Closing by an outside tap and the Cancel button both hide the dialog and cancel. Only OK
        // applies the picked time and confirms it.
        AlertDialog(
            onDismissRequest = {
                showTimePicker = false
                callbacks.cancel()
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showTimePicker = false
                        callbacks.selectTime(LocalTime.of(timeState.hour, timeState.minute))
                        callbacks.confirm()
                    },
                    content = RoutingOverviewSingletons.OkButton
                )
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showTimePicker = false
                        callbacks.cancel()
                    },
                    content = RoutingOverviewSingletons.CancelButton
                )
            },
            text = { TimePicker(timeState) }
        )
    }
}

/**
 * One connection: departure and arrival time (with delays), duration and the lines used. A tap on
 * the selected card opens its detail ([onClick]); a tap on another card selects it ([onSelect]).
 */
@Composable
internal fun ConnectionCardRecompose(
    connection: PublicTransportConnectionViewState,
    onClick: (Int) -> Unit,
    selected: Boolean,
    onSelect: (Int) -> Unit,
    index: Int = 0,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .clickable {
                // The first tap on a card selects it; a tap on the card that is already selected
                // opens its detail.
                if (selected) onClick(index) else onSelect(index)
            }
            .background(if (selected) Color(0x1A2D327D) else Color.Transparent)
            .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Planned times with delays appended, for example "08:12 +3 – 09:40".
            Text(
                formatTime(connection.from.time) + delayText(connection.startDelay) +
                    " – " + formatTime(connection.to.time) + delayText(connection.endDelay),
                fontWeight = FontWeight.Bold
            )
            // The duration is in milliseconds, shown in whole minutes: 5_400_000 gives "90 min".
            Text("${connection.duration / 60_000} min")
        }
        Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Only public transport sections get a line badge; footpaths and changes are left out.
            connection.sections.filterIsInstance<TourSection.PublicTransportSection>().forEach { section ->
                Box(
                    Modifier
                        .background(section.lineColor, RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(section.line, color = Color.White)
                }
            }
        }
        Text(connection.from.name, Modifier.padding(top = 2.dp))
    }
    // The divider sits outside the clickable column, so it is not part of the tap area.
    HorizontalDivider()
}

@Composable
internal fun LoadingWidgetRecompose() {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Converts the epoch milliseconds to the device's time zone before formatting.
 */
private fun formatTime(millis: Long): String =
    Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalTime().format(TIME_FORMAT)

private fun delayText(delayMillis: Long): String {
    // Integer division rounds down to whole minutes: 150_000 ms gives " +2".
    val minutes = delayMillis / 60_000
    // Delays under a minute, and negative values, produce no text.
    return if (minutes > 0) " +$minutes" else ""
}
