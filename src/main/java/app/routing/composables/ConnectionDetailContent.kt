/*
 * Renders a public transport connection as a scrolling list of cards in a bottom sheet: a summary,
 * one card per section, an arrival card, a footer and a bottom spacer. ConnectionDetailContent
 * builds the item list and records each card's measured height. When a scroll stops, it snaps the
 * list to the nearest item that has a bounding box, highlights that card, zooms the map to it and
 * writes its section into the shared snappedSection state. A section set into snappedSection from
 * elsewhere scrolls the list to the matching route card. The bottom sheet's integer state sets the
 * list background, turns snapping on or off and disables flinging, and DetailLazyColumn hosts the
 * list at the height given by contentHeight.
 */
package app.routing.composables

import androidx.compose.animation.Animatable
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.IntState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.extensions.formatDuration
import app.extensions.formatTimestamp
import androidx.compose.ui.platform.LocalDensity
import app.publictransport.PriratecFooter
import composables.ConnectionSectionFoot
import app.theme.AppColors
import app.theme.AppTypography
import app.tour.sections.BoundaryType
import app.tour.sections.CheckpointState
import app.tour.sections.PublicTransportConnectionViewState
import app.tour.sections.TourSection
import ch.admin.swisstopo.R
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

/**
 * Arrival card: a title row with the end-waypoint icon and the arrival time formatted as HH:mm,
 * and below it the destination label.
 */
@Composable
private fun ArrivalSection(arrival: CheckpointState, destinationLabel: String) {
    Column(
        modifier = Modifier.padding(10.dp).background(Color.White),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(painterResource(R.drawable.ic_waypoint_end_filled), contentDescription = null)
            Text(
                text = stringResource(R.string.navigation_detail_footpath_arrival_title),
                modifier = Modifier.weight(1f),
                style = AppTypography.bold(AppTypography.title()),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(painterResource(R.drawable.ic_clock), contentDescription = null, tint = AppColors.iconTint)
                Text(
                    text = arrival.time.formatTimestamp("HH:mm"),
                    style = AppTypography.semiBold(AppTypography.caption()),
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // White icon on white background keeps the label aligned with the title above
            Icon(painterResource(R.drawable.ic_waypoint_end_filled), contentDescription = null, tint = Color.White)
            Text(text = destinationLabel, style = AppTypography.body())
        }
    }
}

/**
 * Calls releaseBottomsheet when a scroll starts while the list is at its top, and passes
 * setBottomSheetState down to the section cards. Sheet states 3 and 6 get special handling below.
 */
@Composable
fun ConnectionDetailContent(
    connection: PublicTransportConnectionViewState,
    destinationLabel: String,
    releaseBottomsheet: () -> Unit,
    zoomToBoundingBox: (RectCoord) -> Unit,
    snappedSection: MutableState<TourSection?>,
    bottomSheetState: IntState,
    contentHeight: State<Int>,
    setBottomSheetState: (Int) -> Unit,
) {
    val listState = rememberLazyListState()
    // List indices here are the same as the itemsIndexed indices and the itemHeights slots. With n
    // sections there are n + 4 items; for 3 sections, index 0 is the summary, 1 to 3 are the
    // routes, 4 is the arrival, then the footer and the spacer.
    val items = listOf(
        ConnectionItem.Summary(connection),
        *connection.sections.map { ConnectionItem.Route(it) }.toTypedArray(),
        ConnectionItem.Arrival(connection.to),
        ConnectionItem.Footer,
        ConnectionItem.Spacer,
    )
    // Heights are in pixels and start at 0 until each card is laid out. Keying on items.size
    // resets the list when the number of sections changes.
    var itemHeights by remember(items.size) { mutableStateOf(List(items.size) { 0 }) }
    // Index of the card drawn with extra elevation, or null for none.
    var highlightedIndex by remember { mutableStateOf<Int?>(null) }
    // Switched off while the sheet is in state 3 and back on for any other state.
    var isSnappingEnabled by remember { mutableStateOf(true) }

    // Scrolls to the first item with a bounding box, starting at the next item
    // once more than half of the first visible item has been scrolled away.
    suspend fun snapToNearestSection() {
        // An offset of 0 means an item top already sits at the list top, so nothing is scrolled.
        if (listState.firstVisibleItemScrollOffset > 0) {
            val startIndex =
                if (listState.firstVisibleItemScrollOffset > itemHeights[listState.firstVisibleItemIndex] / 2) {
                    listState.firstVisibleItemIndex + 1
                } else {
                    listState.firstVisibleItemIndex
                }
            // indexOfFirst returns a position relative to the dropped list, so startIndex is added
            // back. If no item has a box, the result is startIndex - 1 and the check below skips
            // the scroll.
            val targetIndex = items.drop(startIndex).indexOfFirst { it.boundingBox != null } + startIndex
            if (targetIndex >= startIndex) {
                listState.animateScrollToItem(targetIndex, 0)
            }
        }
    }

    // Re-runs on every change of the shared section, which is matched against route items with ==.
    // Writes made by the scroll-stop effect below also re-run this effect, with the index of the
    // card just snapped to.
    LaunchedEffect(snappedSection.value) {
        if (snappedSection.value != null) {
            val index = items.indexOfFirst {
                it is ConnectionItem.Route && it.section == snappedSection.value
            }
            if (index != -1) {
                listState.animateScrollToItem(index, 0)
            }
        }
    }

    // Keyed on isScrollInProgress, so it runs when a scroll starts and again when it ends.
    LaunchedEffect(listState.isScrollInProgress) {
        if (listState.isScrollInProgress && !listState.canScrollBackward) {
            releaseBottomsheet()
        }
        // Snapping, highlighting and zooming only happen after a scroll has ended, while snapping
        // is on and the connection has sections.
        if (!isSnappingEnabled || listState.isScrollInProgress || connection.sections.isEmpty()) {
            return@LaunchedEffect
        }
        // animateScrollToItem suspends until its animation ends, so the offset read next is the
        // settled position.
        snapToNearestSection()
        // The highlight and the map change only when the list rests exactly on an item top.
        if (listState.firstVisibleItemScrollOffset == 0) {
            val item = items.getOrNull(listState.firstVisibleItemIndex)
            val boundingBox = item?.boundingBox
            highlightedIndex = if (boundingBox != null) listState.firstVisibleItemIndex else null
            // A boxed item gets the highlight, the map zooms to it and its section is shared; an
            // item with a box that is not a route shares null. Without a box the map zooms to the
            // whole connection's bounds, if any.
            if (boundingBox != null) {
                zoomToBoundingBox(boundingBox)
                snappedSection.value = (item as? ConnectionItem.Route)?.section
            } else {
                connection.bounds?.let { zoomToBoundingBox(it) }
                snappedSection.value = null
            }
        }
    }

    // Remembered once, so the animated color persists across recompositions and can be handed to
    // the list and the footer.
    val backgroundColor = remember { Animatable(AppColors.listBackground) }

    // In state 3 the background fades to transparent over 500 ms, then snapping is disabled and
    // the highlight and shared section are cleared. In any other state the list background returns
    // and snapping resumes. Because animateTo suspends, the flags change only after the fade
    // completes.
    LaunchedEffect(bottomSheetState.intValue) {
        if (bottomSheetState.intValue == 3) {
            backgroundColor.animateTo(Color.Transparent, tween(500))
            isSnappingEnabled = false
            highlightedIndex = null
            snappedSection.value = null
        } else {
            backgroundColor.animateTo(AppColors.listBackground, tween(500))
            isSnappingEnabled = true
            snapToNearestSection()
        }
    }

    // Flinging is disabled while the bottom sheet is in state 6
    val noFlingBehavior = object : FlingBehavior {
        // Reports zero remaining velocity without scrolling, so the list stops where the finger is
        // lifted.
        override suspend fun ScrollScope.performFling(initialVelocity: Float): Float = 0f
    }
    val flingBehavior = if (bottomSheetState.intValue == 6) noFlingBehavior else ScrollableDefaults.flingBehavior()

    DetailLazyColumn(listState, backgroundColor, contentHeight, flingBehavior) {
        // Each card writes its measured height into its itemHeights slot by replacing the whole
        // list, which snapToNearestSection reads. Only the highlighted card gets the 2 dp shadow.
        itemsIndexed(items) { index, item ->
            Surface(
                modifier = Modifier
                    .onGloballyPositioned { coordinates ->
                        itemHeights = itemHeights.toMutableList().apply { set(index, coordinates.size.height) }
                    }
                    .padding(top = 10.dp),
                shape = RoundedCornerShape(8.dp),
                color = Color.White,
                shadowElevation = if (highlightedIndex == index) 2.dp else 0.dp,
            ) {
                when (item) {
                    is ConnectionItem.Summary -> ConnectionSummary(connection, destinationLabel)
                    is ConnectionItem.Route -> {
                        // Chosen by equality with the first and last sections; a connection with
                        // one section gets FIRST, because that branch is checked first.
                        val boundaryType = when (item.section) {
                            connection.sections.firstOrNull() -> BoundaryType.FIRST
                            connection.sections.lastOrNull() -> BoundaryType.LAST
                            else -> BoundaryType.BETWEEN
                        }
                        // Foot cards report a nullable state, which is forwarded only when it is
                        // not null. Public transport cards always forward their value.
                        when (val section = item.section) {
                            is TourSection.FootSection -> ConnectionSectionFoot(
                                section,
                                boundaryType,
                                true,
                                bottomSheetState,
                            ) { it?.let(setBottomSheetState) }
                            is TourSection.PublicTransportSection -> ConnectionSectionPublicTransport(
                                section,
                                bottomSheetState,
                            ) { setBottomSheetState(it) }
                            is TourSection.TransitSection -> ConnectionSectionTransit(section)
                        }
                    }
                    is ConnectionItem.Arrival -> ArrivalSection(item.to, destinationLabel)
                    // The footer is drawn with the current animated background color.
                    ConnectionItem.Footer -> PriratecFooter(false, backgroundColor.value)
                    // Leaves 30 dp of scrollable space below the footer.
                    ConnectionItem.Spacer -> Spacer(modifier = Modifier.height(30.dp))
                }
            }
        }
    }
}

/**
 * Summary card: the localized route header, the destination label, and a row with the formatted
 * duration on the left and the arrival title and time on the right.
 */
@Composable
private fun ConnectionSummary(connection: PublicTransportConnectionViewState, destinationLabel: String) {
    Column(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp).background(Color.White),
    ) {
        Text(
            text = stringResource(R.string.navigation_detail_header_route_to),
            style = AppTypography.bold(AppTypography.body()),
        )
        Text(text = destinationLabel, style = AppTypography.bold(AppTypography.title()))
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = connection.duration.formatDuration(),
                style = AppTypography.secondary(AppTypography.bold(AppTypography.body())),
            )
            // Mixes two span styles in one Text: the arrival title in bold body style, then a
            // space and the HH:mm time in bold title style.
            val arrivalText = buildAnnotatedString {
                withStyle(AppTypography.bold(AppTypography.body()).toSpanStyle()) {
                    append(stringResource(R.string.navigation_detail_footpath_arrival_title))
                }
                withStyle(AppTypography.bold(AppTypography.title()).toSpanStyle()) {
                    append(" " + connection.to.time.formatTimestamp("HH:mm"))
                }
            }
            Row {
                Text(text = arrivalText, style = AppTypography.bold(AppTypography.title()))
            }
        }
    }
}

/**
 * The height comes from contentHeight in pixels, converted to dp with the current density. Reading
 * backgroundColor.value here redraws the list on each frame of the fade. The nested-scroll interop
 * connection lets the list's scrolling work with a View-based parent. The horizontal padding comes
 * after the background, so the background spans the full width.
 */
@Composable
private fun DetailLazyColumn(
    listState: LazyListState,
    backgroundColor: Animatable<Color, AnimationVector4D>,
    contentHeight: State<Int>,
    flingBehavior: FlingBehavior,
    content: LazyListScope.() -> Unit,
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .height(with(LocalDensity.current) { contentHeight.value.toDp() })
            .background(backgroundColor.value)
            .nestedScroll(rememberNestedScrollInteropConnection())
            .padding(horizontal = 20.dp),
        state = listState,
        flingBehavior = flingBehavior,
    ) {
        content()
    }
}
