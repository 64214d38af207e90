/*
 * Shows the departures of a DepartureDataSource as either a lazily scrolled list or a fixed
 * Column. In both layouts it chooses between a message, an empty state and the items, based on the
 * latest response. StationDeparturesList maps each DepartureListItem subtype to its own slot and
 * hands a single itemContent to StationDeparturesLayout. StationDeparturesLayout picks the endless
 * or non-scrollable variant and clears the source when it leaves composition. The endless variant
 * starts and stops the source through EndlessLoadingHandler, while the non-scrollable one starts
 * it once and may cut the list after maxCount departures.
 */
package app.endless

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.departures.DepartureDataSource
import app.departures2.DepartureListItem
import ch.ubique.priratec.sdk.departures.DeparturesResponse
import transport.mapping.MarkerMapper
import transport.mapping.TransportIconMapper

@Composable
fun EndlessStationDepartureList(
    modifier: Modifier = Modifier,
    dataSource: DepartureDataSource,
    itemContent: @Composable (DepartureListItem) -> Unit,
    messageContent: @Composable (DeparturesResponse) -> Unit,
    emptyContent: @Composable (DeparturesResponse) -> Unit,
) {
    val lazyListState = rememberLazyListState()
    // The handler gets the list state and a callback that starts the source on true and stops it
    // on false.
    EndlessLoadingHandler(lazyListState) { dataSource.setRefreshing(it) }
    // The response is null both before any value arrives and when getOrNull yields nothing, and in
    // that case the when below falls through to the list.
    val response = dataSource.departuresResponse.collectAsStateWithLifecycle().value?.getOrNull()
    val items = dataSource.stopList.collectAsStateWithLifecycle()

    // Order matters here: a response without a timetable shows the message even if items exist,
    // and the empty state needs a non-null response, so a missing response still renders whatever
    // items are held.
    when {
        response != null && response.timetableAvailable.not() -> messageContent(response)
        response != null && items.value.isEmpty() -> {
            emptyContent(response)
        }

        else -> LazyColumn(modifier, lazyListState) { buildEndlessList(items, itemContent) }
    }
}

private fun DepartureDataSource.setRefreshing(refreshing: Boolean) {
    if (refreshing) start() else stop()
}

private fun LazyListScope.buildEndlessList(
    items: State<List<DepartureListItem>>,
    itemContent: @Composable (DepartureListItem) -> Unit
) {
    // Date headers become sticky headers, so each stays pinned while the items of its day scroll
    // beneath it.
    items.value.forEach { item ->
        if (item is DepartureListItem.DateHeader) stickyHeader { itemContent(item) }
        else item { itemContent(item) }
    }
}

@Composable
fun NonScrollableStationDepartureList(
    modifier: Modifier = Modifier,
    maxCount: Int?,
    dataSource: DepartureDataSource,
    itemContent: @Composable (DepartureListItem) -> Unit,
    messageContent: @Composable (DeparturesResponse) -> Unit,
    emptyContent: @Composable (DeparturesResponse) -> Unit,
) {
    // Keyed on Unit, this starts the source once per entry into composition and never stops it
    // here; clearing is left to the dispose in StationDeparturesLayout.
    LaunchedEffect(Unit) { dataSource.start() }
    val response = dataSource.departuresResponse.collectAsStateWithLifecycle().value?.getOrNull()
    val items = dataSource.stopList.collectAsStateWithLifecycle()

    when {
        response != null && !response.timetableAvailable -> messageContent(response)
        response != null && items.value.isEmpty() -> {
            emptyContent(response)
        }

        else -> Column(modifier, Arrangement.Top, Alignment.CenterHorizontally) {
            // A null maxCount shows every item unchanged.
            val i = maxCount?.let { items.value.limitItems(it) } ?: items.value
            i.forEach { item ->
                if (item is DepartureListItem.DateHeader) itemContent(item)
                else itemContent(item)
            }
        }
    }
}

@Composable
fun StationDeparturesList(
    modifier: Modifier = Modifier,
    itemProvider: DepartureDataSource,
    endless: Boolean = true,
    maxCount: Int? = null,
    iconMapper: TransportIconMapper = TransportIconMapper,
    markerMapper: MarkerMapper = MarkerMapper,

    messageContent: @Composable (DeparturesResponse) -> Unit = {},
    emptyContent: @Composable (DeparturesResponse) -> Unit = {},

    operatingDaysContent: @Composable (DepartureListItem.OperatingDays) -> Unit = {},

    /**
     * Usually a date header.
     */
    dateHeaderContent: @Composable (DepartureListItem.DateHeader) -> Unit = {},

    /**
     * Usually a date header saying that no departures where found for that day.
     */
    dayWithoutDeparturesContent: @Composable (DepartureListItem.DayWithoutDepartures) -> Unit = {},

    /**
     * The content of single departure
     */
    departureContent: @Composable (DepartureListItem.Departure, TransportIconMapper, MarkerMapper) -> Unit = { _, _, _ -> },

    loadingContent: @Composable () -> Unit = {},

    loadingErrorContent: @Composable (DepartureListItem.LoadingError) -> Unit = {},

    errorContent: @Composable (DepartureListItem.PriratecError) -> Unit = {},
) {

    // The when covers each item subtype with its own slot, and every slot defaults to drawing
    // nothing.
    StationDeparturesLayout(
        modifier = modifier,
        itemProvider = itemProvider,
        endless = endless,
        maxCount = maxCount,
        messageContent = messageContent,
        emptyContent = emptyContent,
        itemContent = { item ->
            when (item) {
                is DepartureListItem.OperatingDays -> operatingDaysContent(item)
                is DepartureListItem.DateHeader -> dateHeaderContent(item)
                is DepartureListItem.DayWithoutDepartures -> dayWithoutDeparturesContent(item)
                is DepartureListItem.Departure -> departureContent(item, iconMapper, markerMapper)
                is DepartureListItem.Loading -> loadingContent()
                is DepartureListItem.LoadingError -> loadingErrorContent(item)
                is DepartureListItem.PriratecError -> errorContent(item)
            }
        }
    )
}

@Composable
fun StationDeparturesLayout(
    modifier: Modifier = Modifier,
    itemProvider: DepartureDataSource,
    endless: Boolean = true,
    maxCount: Int? = null,
    itemContent: @Composable (DepartureListItem) -> Unit,
    messageContent: @Composable (DeparturesResponse) -> Unit = {},
    emptyContent: @Composable (DeparturesResponse) -> Unit = {},
) {
    // Keyed on itemProvider, so the old provider is cleared both when another one is passed in and
    // when the layout leaves composition.
    DisposableEffect(itemProvider) {
        onDispose { itemProvider.clear() }
    }

    when (endless) {
        true -> EndlessStationDepartureList(
            modifier,
            itemProvider,
            itemContent,
            messageContent,
            emptyContent
        )
        false -> NonScrollableStationDepartureList(
            modifier,
            maxCount,
            itemProvider,
            itemContent,
            messageContent,
            emptyContent
        )
    }
}

/**
 * Keeps items in order up to and including the maxCount-th departure, together with any
 * non-departure items that follow it, and stops at the next departure. For example, with maxCount
 * 2, [Header, D1, D2, Header2, D3] gives [Header, D1, D2, Header2], because D3 raises the count to
 * 3 and breaks the loop.
 */
private fun List<DepartureListItem>.limitItems(maxCount: Int): List<DepartureListItem> {
    val result = ArrayList<DepartureListItem>()
    var departureCount = 0
    for (item in this) {
        if (item is DepartureListItem.Departure) {
            departureCount++
        }
        // The check runs after counting, so the departure that pushes the count past maxCount is
        // itself excluded. With maxCount 0, only the items before the first departure survive, and
        // a negative maxCount returns an empty list.
        if (departureCount > maxCount) {
            break
        }
        result.add(item)
    }
    return result
}
