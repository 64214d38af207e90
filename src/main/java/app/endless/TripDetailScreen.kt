/*
 * Renders a vertically scrolling list of a trip's stops, followed by any rail service notices, and
 * passes each entry to the caller's itemContent slot. Each stop gets its connection states, a
 * progress value relative to the vehicle's position and a highlight flag for the current stop.
 * Layout callbacks record the current stop's position, the last stop's offset and the column
 * height into shared state. A LaunchedEffect then uses those values to scroll once to the current
 * stop.
 */
package app.endless

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.departures2.ConnectionType
import app.departures2.RouteItem
import app.departures2.StationConnectionsDescription as StationConnections
import ch.ubique.priratec.sdk.core.model.Checkpoint
import ch.ubique.priratec.sdk.core.model.DepartureSection
import transport.mapping.GtfsRouteMapper
import kotlin.math.roundToInt

/**
 * Subtracted from the current stop's position so the scroll leaves a gap above it, and from the
 * last stop's position when sizing the column.
 */
val DefaultPadding = 20.dp

/**
 * relativePosition is read both to pick the current stop and to compute per-stop progress, so
 * changing it recomposes the list.
 */
@Composable
fun TripDetailScreen(modifier: Modifier = Modifier,
                     tripDetails: DepartureSection,
                     from: String? = null,
                     relativePosition: State<Double?> = remember { mutableStateOf(null) },
                     showLastStop: Boolean = false,
                     itemContent: @Composable (RouteItem) -> Unit) {
    val route = tripDetails.route
    // Every section's start plus the final section's end, so n sections give n + 1 checkpoints.
    val checkpoints = route?.sections?.let{ it.map { it.from } + it.lastOrNull()?.to}?.filterNotNull().orEmpty()
    val density = LocalDensity.current
    val scrollState = rememberScrollState()
    // Cleared after the first automatic scroll, so later layout changes never scroll again.
    var scrollFlag by remember { mutableStateOf(true) }
    // Pixel target for the automatic scroll, set once from the current stop's layout position.
    var scrollIndex by remember { mutableStateOf<Int?>(null) }
    var topOffset by remember { mutableStateOf<Dp?>(null) }
    var bottomOffset by remember { mutableStateOf<Dp?>(null) }
    // Recomputed when the inputs or the state behind relativePosition change.
    val currentIndex by remember(checkpoints, from, relativePosition) { derivedStateOf { findCheckpointIndex(relativePosition, checkpoints, from) } }
    // Treated as fitting until both measurements exist, which blocks scrolling before layout
    // completes.
    val contentFitsScreen = if (bottomOffset != null && topOffset != null)
        bottomOffset!! - topOffset!! >= 0.dp
    else true

    // Reruns whenever a measurement arrives, but scrolls only when a target exists and
    // bottomOffset is smaller than the measured column height.
    LaunchedEffect(scrollIndex, bottomOffset, topOffset) {
        if (scrollFlag && scrollIndex != null && !contentFitsScreen) {
            scrollIndex?.let {
                scrollState.scrollTo(it)
                scrollFlag = false
            }
        }
    }
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) { // Height should wrap content height of stops, but background color should cover the whole screen
        Column(modifier = Modifier.nestedScroll(rememberNestedScrollInteropConnection())
            .verticalScroll(scrollState)
            .onGloballyPositioned {
                // The column's measured height, compared with bottomOffset to decide whether to
                // scroll.
                topOffset = with(density) { it.size.height.toDp() }
            }.heightIn(min = bottomOffset ?: maxHeight) // At least the screen height, or the measured extent of the last stop
            .then(modifier)
        ) {
            if (route == null) itemContent(RouteItem.NoRouteItem)
            else {
                val transportType = GtfsRouteMapper.toTransportType(route.extendedRouteType)
                val sections = route.sections
                val sectionsCount = sections.size
                val stops = sections.map { it.from } + listOfNotNull(sections.lastOrNull()?.to)
                stops.forEachIndexed { i, checkpoint ->
                    val value = relativePosition.value
                    val position = checkpoint.relativePositionOnPolyline
                    val previousStop = stops.getOrNull(i - 1)
                    val nextStop = stops.getOrNull(i + 1)
                    // Gives -1..1 progress relative to this stop. Example: value 0.3, stop at 0.4,
                    // previous stop at 0.2 gives (0.3 - 0.4) / 0.2 = -0.5. With no positions, the
                    // current stop gets 0, later stops -1 and earlier stops 1.
                    val relativePositionOnLeg =
                        if (value != null && position != null) {
                            if (value < position) {
                                val previousPosition = previousStop?.relativePositionOnPolyline
                                if (previousPosition != null && value > previousPosition)
                                    ((value - position) / (position - previousPosition)).toFloat()
                                else -1F
                            } else if (value > position) {
                                val nextPosition = nextStop?.relativePositionOnPolyline
                                if (nextPosition != null && value < nextPosition)
                                    ((value - position) / (nextPosition - position)).toFloat()
                                else 1F
                            } else 0F
                        } else if (i >= currentIndex) (if (i == currentIndex) 0F else -1F) else 1F
                    val stationModifier = when {
                        i == currentIndex ->
                            Modifier.onGloballyPositioned {
                                val positionInRoot = it.positionInRoot()
                                if (scrollIndex == null && positionInRoot.y != 0F)
                                    // The target is captured only once, and a y of 0 is skipped.
                                    // Example: y 640.4 px, with padding 40 px at density 2, gives
                                    // a target of 600.
                                    scrollIndex = positionInRoot.y.roundToInt() -
                                        with(density) { DefaultPadding.toPx() }.roundToInt()
                            }

                        (bottomOffset == null) && i == sectionsCount && showLastStop ->
                            Modifier.onGloballyPositioned {
                                val positionInRoot = it.positionInRoot()
                                if (positionInRoot.y != 0F)
                                    // The screen height plus the last stop's offset less padding,
                                    // floored at 0. Example: maxHeight 700dp and y 450dp give 700
                                    // + 430 = 1130dp.
                                    bottomOffset = this@BoxWithConstraints.maxHeight +
                                        ((with(density) { positionInRoot.y.roundToInt().toDp() } - DefaultPadding)
                                            .coerceAtLeast(0.dp))
                            }

                        else -> Modifier
                    }
                    Box(modifier = stationModifier) {
                        itemContent(RouteItem.Station(checkpoint,
                            transportType,
                            StationConnections(
                                connectionBefore = when {
                                    i == 0 -> ConnectionType.NONE // first station
                                    // The previous section's start checkpoint carries the canceled
                                    // flag for the leg arriving here. coerceIn keeps the index
                                    // within sections.
                                    sections[(i - 1).coerceIn(0, sections.size - 1)].from.canceled -> ConnectionType.CANCELED // previous connection was canceled
                                    else -> ConnectionType.DEFAULT // previous connection was scheduled
                                },
                                connectionAfter = when {
                                    i == sectionsCount -> ConnectionType.NONE // last station
                                    // A stop's own canceled flag marks the leg leaving it.
                                    checkpoint.canceled -> ConnectionType.CANCELED // next connection was canceled
                                    else -> ConnectionType.DEFAULT // next connection was scheduled
                                }
                            ),
                            stationTripProgress = relativePositionOnLeg,
                            isHighlighted = i == currentIndex,
                            lineColorHex = route.color,
                            previousStation = previousStop,
                            nextStation = nextStop))
                    }
                }
            }
            // Notices are appended after the stops, or after the no-route item.
            tripDetails.railServiceInfos?.forEach { itemContent(RouteItem.Information(it)) }
        }
    }
}

/**
 * With a position, returns the first checkpoint at or beyond it, treating null positions as
 * infinitely far. Example: positions 0, 0.5 and 1 with 0.3 give 1; if none match, the result is
 * -1. Without a position, it matches the from station and falls back to 0.
 */
private fun findCheckpointIndex(relativePosition: State<Double?>, checkpoints: List<Checkpoint>, from: String?): Int = relativePosition.value?.let { relPos ->
    checkpoints.indexOfFirst { (it.relativePositionOnPolyline ?: Double.MAX_VALUE) >= relPos }
} ?: checkpoints.indexOfFirst { it.location.stationId == from }.coerceAtLeast(0)
