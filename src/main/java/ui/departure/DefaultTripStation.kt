/*
 * Renders one stop of a trip timeline as a row with three parts: a fixed-width column with the
 * scheduled time and delay, a vertical line segment with a station dot and an optional moving
 * transport icon, and a column with the station name, info and details. One float, progress, sets
 * the look of each part: negative means the vehicle has yet to reach the stop, zero means it is at
 * the stop, and positive means it has left. Any value above zero switches text and line to the
 * passed styles. The outer composable reads its own height after layout and passes it to the line
 * segment, so the line spans the whole row even though the text column decides that height.
 */
package ui.departure

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import ch.ubique.priratec.sdk.core.model.Checkpoint
import transport.mapping.ColorResolver
import transport.mapping.TransportIconMapper
import app.departures2.ConnectionType
import app.departures2.StationConnectionsDescription as StationConnections
import app.departures2.TransportType
import ch.admin.swisstopo.R
import app.format.formatTime
import app.format.zone as zoneId
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import kotlin.math.roundToInt

/**
 * Minimum row height, and also the starting value of the measured height before the first layout
 * pass reports the real one.
 */
private val tripStationPadding = 60.dp
/**
 * Width of the timeline canvas. The station dot radius and the drawn width of the cancelled and
 * transport icons are derived from it.
 */
private val timelineIconSize = 16.dp
/**
 * Horizontal padding on each side of the timeline, which makes the segment box 16 + 2 × 10 = 36 dp
 * wide.
 */
private val startPadding = 10.dp
private val lineStrokeWidth = 2.dp
/**
 * Diameter of the circle that holds the transport icon on the line.
 */
private val dotSize = 24.dp

/**
 * Composes the whole row for one checkpoint and passes progress and highlight state down to each
 * part. Each part chooses its own style from the separate normal, passed, inactive and cancelled
 * style parameters.
 */
@Composable
fun DefaultTripStation(
    station: Checkpoint,
    stationConnectionsDescription: StationConnections,
    progress: Float = 0f,
    isHighlighted: Boolean = false,
    transportType: TransportType? = null,
    lineColor: String? = null,
    passedColor: Color = Color.Gray,
    cancelledColor: Color = Color.Red,
    colorResolver: ColorResolver? = null,
    backgroundColor: Color = MaterialTheme.colorScheme.surface,
    stationInfoMapper: StationInfoMapper = StationInfoMapper.Default,
    stationNameStyle: TextStyle = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
    stationNamePassedStyle: TextStyle = MaterialTheme.typography.bodyLarge.copy(color = Color.Gray),
    stationNameInactiveStyle: TextStyle = MaterialTheme.typography.bodyLarge,
    stationNameCancelledStyle: TextStyle =
        MaterialTheme.typography.bodyLarge.copy(color = Color.Red, fontWeight = FontWeight.Bold),
    stationNameCancelledPassedStyle: TextStyle =
        MaterialTheme.typography.bodyLarge.copy(color = Color.Gray, fontWeight = FontWeight.Bold),
    stationNameCancelledUpcomingStyle: TextStyle = MaterialTheme.typography.bodyLarge.copy(color = Color.Red),
    delayThresholdMinutes: Int = 3,
    timeStyle: TextStyle = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
    timePassedStyle: TextStyle = MaterialTheme.typography.bodyMedium.copy(color = Color.Gray),
    timeInactiveStyle: TextStyle = MaterialTheme.typography.bodyMedium,
    timeCancelledStyle: TextStyle =
        MaterialTheme.typography.bodyMedium.copy(color = Color.Red, fontWeight = FontWeight.Bold),
    delayStyle: TextStyle =
        MaterialTheme.typography.labelMedium.copy(color = Color.Red, fontWeight = FontWeight.Bold),
    delayPassedStyle: TextStyle =
        MaterialTheme.typography.labelMedium.copy(color = Color.Gray, fontWeight = FontWeight.Bold),
    infoStyle: TextStyle =
        MaterialTheme.typography.labelMedium.copy(color = Color.Red, fontWeight = FontWeight.Bold),
    infoPassedStyle: TextStyle =
        MaterialTheme.typography.labelMedium.copy(color = Color.Gray, fontWeight = FontWeight.Bold),
    stationDetailsMapper: StationDetailsMapper = StationDetailsMapper.Default,
    detailsStyle: TextStyle = MaterialTheme.typography.labelMedium,
    detailsPassedStyle: TextStyle = MaterialTheme.typography.labelMedium.copy(color = Color.Gray),
    detailsHighlightStyle: TextStyle =
        MaterialTheme.typography.labelMedium.copy(color = Color.Red, fontWeight = FontWeight.Bold),
    detailsHighlightPassedStyle: TextStyle =
        MaterialTheme.typography.labelMedium.copy(color = Color.Gray, fontWeight = FontWeight.Bold),
    cancelledIcon: Int = R.drawable.ic_station_cancelled,
    cancelledPassedIcon: Int = R.drawable.ic_station_cancelled_passed,
    transportIconMapper: TransportIconMapper? = null,
) {
    val density = LocalDensity.current
    // Starts at 60 dp in pixels (150 px at density 2.5), so the line has a height on the first
    // frame. onGloballyPositioned then writes the measured box height, and that write recomposes
    // the segment so its line reaches the bottom edge of the row.
    var stationHeight by remember {
        mutableIntStateOf(with(density) { tripStationPadding.toPx() }.roundToInt())
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = tripStationPadding)
            .onGloballyPositioned { stationHeight = it.size.height },
    ) {
        Row {
            // The times column has a fixed width of 75 dp, so the timeline always starts at the
            // same horizontal offset within the row.
            TripDepartureTimes(
                checkpoint = station,
                progress = progress,
                isHighlighted = isHighlighted,
                delayThresholdMinutes = delayThresholdMinutes,
                timeStyle = timeStyle,
                timePassedStyle = timePassedStyle,
                timeInactiveStyle = timeInactiveStyle,
                delayStyle = delayStyle,
                delayPassedStyle = delayPassedStyle,
                timeCancelledStyle = timeCancelledStyle,
                modifier = Modifier.width(75.dp),
            )
            // Gets the station name style as textStyle. The segment only uses that style's line
            // height to line the dot up with the first line of the name.
            TripConnectionLineSegment(
                stationHeight = stationHeight,
                stationConnectionsDescription = stationConnectionsDescription,
                progress = progress,
                isHighlighted = isHighlighted,
                lineColor = lineColor,
                passedColor = passedColor,
                cancelledColor = cancelledColor,
                backgroundColor = backgroundColor,
                colorResolver = colorResolver,
                isCancelled = station.canceled,
                cancelledIcon = cancelledIcon,
                cancelledPassedIcon = cancelledPassedIcon,
                textStyle = stationNameStyle,
                transportType = transportType,
                transportIconMapper = transportIconMapper,
            )
            Column(modifier = Modifier.padding(end = 10.dp, bottom = 10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TripStationName(
                        checkpoint = station,
                        progress = progress,
                        isHighlighted = isHighlighted,
                        style = stationNameStyle,
                        passedStyle = stationNamePassedStyle,
                        inactiveStyle = stationNameInactiveStyle,
                        cancelledStyle = stationNameCancelledStyle,
                        cancelledPassedStyle = stationNameCancelledPassedStyle,
                        cancelledUpcomingStyle = stationNameCancelledUpcomingStyle,
                    )
                    // Info and details switch to their passed styles once progress is above zero.
                    // At zero, the current stop, they still use the normal styles.
                    TripStationInfo(
                        station,
                        null,
                        stationInfoMapper,
                        if (progress > 0f) infoPassedStyle else infoStyle,
                        progress > 0f,
                    )
                }
                // A cancelled stop shows no details. Its state shows through the name style and
                // the cancelled icon on the line.
                if (!station.canceled) {
                    TripStationDetails(
                        station,
                        if (progress > 0f) detailsPassedStyle else detailsStyle,
                        if (progress > 0f) detailsHighlightPassedStyle else detailsHighlightStyle,
                        stationDetailsMapper,
                    )
                }
            }
        }
    }
}

/**
 * Draws the vertical timeline for one stop. An incoming half runs from the top to the station
 * point and an outgoing half from there to the bottom. Each half is split at the vehicle position
 * into a passed-coloured part and a part in the line colour or cancelled colour. A dot or ring
 * marks the stop, and a transport icon can mark where the vehicle is.
 */
@Composable
private fun TripConnectionLineSegment(
    stationHeight: Int,
    stationConnectionsDescription: StationConnections,
    progress: Float,
    isHighlighted: Boolean,
    lineColor: String?,
    passedColor: Color,
    cancelledColor: Color,
    backgroundColor: Color,
    colorResolver: ColorResolver?,
    isCancelled: Boolean,
    cancelledIcon: Int,
    cancelledPassedIcon: Int,
    textStyle: TextStyle,
    transportType: TransportType? = null,
    transportIconMapper: TransportIconMapper?,
) {
    // Measuring an empty string still gives one line's height for the style. This makes stationY
    // the vertical centre of the first name line, whatever the name's length or wrapping.
    val textHeight = rememberTextMeasurer().measure("", textStyle).size.height
    val isIncomingCancelled = stationConnectionsDescription.connectionBefore == ConnectionType.CANCELED
    val isOutgoingCancelled = stationConnectionsDescription.connectionAfter == ConnectionType.CANCELED
    // A passed cancelled stop uses the passed icon, and any other cancelled stop uses the normal
    // one. Resource id 0 means no icon, so a passed stop with id 0 gets no icon even when
    // cancelledIcon is set.
    val cancelledPainter = if (isCancelled && progress > 0f) {
        if (cancelledPassedIcon != 0) painterResource(cancelledPassedIcon) else null
    } else if (isCancelled && cancelledIcon != 0) {
        painterResource(cancelledIcon)
    } else {
        null
    }
    // Any connection other than NONE draws that half of the line. CANCELED also makes that half
    // dashed and draws its unpassed part in cancelledColor.
    val hasIncoming = stationConnectionsDescription.connectionBefore != ConnectionType.NONE
    val hasOutgoing = stationConnectionsDescription.connectionAfter != ConnectionType.NONE
    // The hex string is parsed first. The resolver may then replace the colour, and the parsed
    // colour is used when there is no resolver or it returns null. Without a lineColor at all, the
    // line is black.
    val parsedLineColor = lineColor?.let { parseColor(it) }
    val resolvedLineColor = parsedLineColor?.let { color ->
        colorResolver?.resolveColor(LocalContext.current, color.value.toLong())?.let { Color(it.toULong()) } ?: color
    } ?: Color.Black
    // Passed takes priority over cancelled, so a cancelled stop that has already been passed gets
    // a dot in the passed colour.
    val dotColor = if (progress > 0f) passedColor else if (isCancelled) cancelledColor else resolvedLineColor

    // The box height comes from the measured row height, so the line fills the row however tall
    // the name and details make it.
    BoxWithConstraints(
        modifier = Modifier
            .width(timelineIconSize + startPadding * 2)
            .height(with(LocalDensity.current) { stationHeight.toDp() }),
    ) {
        val density = LocalDensity.current
        // The geometry uses these sizes and not the Canvas's own size. The Canvas below sets only
        // a width, so canvasSize supplies the height the drawing relies on.
        val canvasSize = Size(with(density) { timelineIconSize.toPx() }, with(density) { maxHeight.toPx() })
        // The dot shrinks to 75 % for stops that are not current, not highlighted, not cancelled
        // and have no missing connection. The current stop, a highlighted stop, cancelled stops
        // and stops with a gap keep full size.
        val dotScale = if (!isCancelled && !stationConnectionsDescription.hasMissingConnection() && progress != 0f && !isHighlighted) {
            0.75f
        } else {
            1f
        }
        // Cancelled stops, and every stop that is neither current nor highlighted, get a hollow
        // ring. The current or highlighted stop gets a filled dot.
        val drawRing = isCancelled || (progress != 0f && !isHighlighted)
        val centerX = canvasSize.width / 2f
        val stationY = textHeight / 2f
        val stationRatio = stationY / canvasSize.height
        // Maps progress (negative before the station, positive after it) to a vertical position
        val progressY = (
            if (progress < 0f) {
                // Both branches reduce to stationY + progress × canvas height. With a height of
                // 200 px and stationY of 12 px, progress 0.5 gives 112 and progress −0.5 gives
                // −88, which the incoming half clamps to 0.
                progress / stationRatio * stationY
            } else {
                progress / (1f - stationRatio) * (canvasSize.height - stationY)
            }
            ) + stationY

        Canvas(modifier = Modifier.padding(horizontal = startPadding).width(timelineIconSize)) {
            val strokeWidth = lineStrokeWidth.toPx()
            // Subtracting half the stroke keeps the ring's stroke inside the 16 dp width before
            // dotScale is applied.
            val radius = (centerX - strokeWidth / 2f) * dotScale
            // Dash and gap are each twice the stroke width, so one pattern period is four stroke
            // widths.
            val dashLength = strokeWidth * 2f
            val intervals = floatArrayOf(dashLength, dashLength)
            val intervalsLength = intervals.sum()
            if (hasIncoming) {
                // From the top to the vehicle the line is drawn in passedColor, and from the
                // vehicle to the station in the line colour. With progress of zero or more, the
                // whole incoming half is passed.
                val passedEnd = progressY.coerceIn(0f, stationY)
                drawLine(
                    color = passedColor,
                    start = Offset(centerX, 0f),
                    end = Offset(centerX, passedEnd),
                    strokeWidth = strokeWidth,
                    cap = if (isIncomingCancelled) StrokeCap.Round else StrokeCap.Butt,
                    pathEffect = if (isIncomingCancelled) PathEffect.dashPathEffect(intervals, 0f) else null,
                )
                // Starting the second line at this phase continues the dash pattern where the
                // first line stopped, so the dashes don't restart at the vehicle position.
                val phase = passedEnd % intervalsLength
                drawLine(
                    color = if (isIncomingCancelled) cancelledColor else resolvedLineColor,
                    start = Offset(centerX, progressY.coerceIn(0f, stationY)),
                    end = Offset(centerX, stationY),
                    strokeWidth = strokeWidth,
                    cap = if (isIncomingCancelled) StrokeCap.Round else StrokeCap.Butt,
                    pathEffect = if (isIncomingCancelled) PathEffect.dashPathEffect(intervals, phase) else null,
                )
            }
            if (hasOutgoing) {
                val passedEnd = progressY.coerceIn(stationY, canvasSize.height)
                val bottom = canvasSize.height
                // Align the dashes so that they end exactly at the bottom edge
                val lowerPhase = intervalsLength - (bottom - passedEnd) % intervalsLength
                // Chosen so the upper line ends at phase lowerPhase, which is where the lower line
                // begins. Example with a 4 px stroke (period 16), stationY 12, passedEnd 50 and
                // bottom 100: the lower length is 50, so lowerPhase is 16 − 2 = 14, and 14 + 50 =
                // 64 ends a full period at the bottom. The upper length is 38, so upperPhase is 16
                // − 8 = 8, and 8 + 38 = 46 ≡ 14.
                val upperPhase = intervalsLength - (passedEnd - stationY - lowerPhase) % intervalsLength
                drawLine(
                    color = passedColor,
                    start = Offset(centerX, stationY),
                    end = Offset(centerX, passedEnd),
                    strokeWidth = strokeWidth,
                    cap = if (isOutgoingCancelled) StrokeCap.Round else StrokeCap.Butt,
                    pathEffect = if (isOutgoingCancelled) PathEffect.dashPathEffect(intervals, upperPhase) else null,
                )
                drawLine(
                    color = if (isOutgoingCancelled) cancelledColor else resolvedLineColor,
                    start = Offset(centerX, passedEnd),
                    end = Offset(centerX, bottom),
                    strokeWidth = strokeWidth,
                    cap = if (isOutgoingCancelled) StrokeCap.Round else StrokeCap.Butt,
                    pathEffect = if (isOutgoingCancelled) PathEffect.dashPathEffect(intervals, lowerPhase) else null,
                )
            }
            // A disc in the background colour is drawn first to cover the line under the dot, so
            // the ring looks hollow and the line doesn't cross it.
            if (drawRing) {
                drawCircle(
                    color = backgroundColor,
                    radius = radius,
                    center = Offset(centerX, stationY),
                    style = Fill,
                )
            }
            drawCircle(
                color = dotColor,
                radius = radius,
                center = Offset(centerX, stationY),
                style = if (drawRing) Stroke(width = strokeWidth) else Fill,
            )
            // The icon is scaled to the timeline width with its aspect ratio kept, centred on the
            // station point and drawn over the dot.
            if (isCancelled && cancelledPainter != null) {
                val iconSize = Size(
                    canvasSize.width,
                    canvasSize.width / cancelledPainter.intrinsicSize.width * cancelledPainter.intrinsicSize.height,
                )
                translate(centerX - iconSize.width / 2f, stationY - iconSize.height / 2f) {
                    with(cancelledPainter) { draw(iconSize) }
                }
            }
        }

        // Transport icon on the line at the current position
        if (transportIconMapper != null && transportType != null &&
            (!isIncomingCancelled && hasIncoming || !(progress < 0f)) &&
            (!isOutgoingCancelled && hasOutgoing || !(progress > 0f))
        ) {
            // The check above requires, before the stop, an incoming line that isn't cancelled,
            // and after the stop an outgoing one that isn't cancelled. At exactly zero both checks
            // pass. The icon is also limited to progress strictly between −1 and 1.
            if (progress > -1f && progress < 1f) {
                // Centres the icon on progressY. The bounds check keeps it only while its centre
                // lies between 12 dp above the top edge and 12 dp above the bottom edge.
                val iconOffsetY = with(LocalDensity.current) { progressY.toDp() } - dotSize / 2f
                if (iconOffsetY >= -dotSize && iconOffsetY < maxHeight - dotSize) {
                    // (36 − 24) / 2 = 6 dp, which centres the 24 dp circle in the 36 dp box.
                    val iconOffsetX = (maxWidth - dotSize) / 2f
                    val iconCenter = with(LocalDensity.current) { dotSize.toPx() } / 2f
                    // painterResource is a composable call, so it is resolved here, outside the
                    // Canvas draw lambda.
                    val transportPainter = painterResource(transportIconMapper.toIconRes(transportType))
                    Canvas(modifier = Modifier.size(dotSize).offset(iconOffsetX, iconOffsetY)) {
                        val strokeWidth = lineStrokeWidth.toPx()
                        val circleRadius = size.width / 2f
                        // The background disc covers the line behind the icon. The icon is then
                        // drawn at the 16 dp timeline width, and an outline in the line colour
                        // goes on top.
                        drawCircle(
                            color = backgroundColor,
                            radius = circleRadius,
                            center = Offset(iconCenter, iconCenter),
                            style = Fill,
                        )
                        val iconSize = Size(
                            canvasSize.width,
                            canvasSize.width / transportPainter.intrinsicSize.width * transportPainter.intrinsicSize.height,
                        )
                        translate(iconCenter - iconSize.width / 2f, iconCenter - iconSize.height / 2f) {
                            with(transportPainter) { draw(iconSize) }
                        }
                        drawCircle(
                            color = resolvedLineColor,
                            radius = circleRadius,
                            center = Offset(iconCenter, iconCenter),
                            style = Stroke(width = strokeWidth),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the checkpoint time in the app zone, right-aligned, with a delay line underneath when the
 * delay reaches the threshold.
 */
@Composable
private fun TripDepartureTimes(
    checkpoint: Checkpoint,
    progress: Float,
    isHighlighted: Boolean,
    delayThresholdMinutes: Int,
    timeStyle: TextStyle,
    timePassedStyle: TextStyle,
    timeInactiveStyle: TextStyle,
    delayStyle: TextStyle,
    delayPassedStyle: TextStyle,
    timeCancelledStyle: TextStyle,
    modifier: Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.End,
    ) {
        val canceled = checkpoint.canceled
        // Order of precedence: passed, then cancelled, then inactive (not highlighted and not the
        // current stop), then the default style.
        val style = if (progress > 0f) {
            timePassedStyle
        } else if (canceled) {
            timeCancelledStyle
        } else if (!isHighlighted && progress != 0f) {
            timeInactiveStyle
        } else {
            timeStyle
        }
        // The checkpoint holds its time as epoch milliseconds and its delay in milliseconds. The
        // time is converted to local date-time in zoneId before formatting.
        val stationTime = Instant.ofEpochMilli(checkpoint.time)
        val delay: Duration = Duration.ofMillis(checkpoint.delay)
        val time = LocalDateTime.ofInstant(stationTime, zoneId)
        // With the default threshold of 3, a delay of 2 min 59 s is hidden and 3 min is shown. A
        // cancelled stop never shows a delay.
        val showDelay = !canceled && delay >= Duration.ofMinutes(delayThresholdMinutes.toLong())

        Text(
            text = time.formatTime(),
            style = style,
            maxLines = 1,
        )
        if (showDelay) {
            // toMinutes truncates, so a delay of 4 min 59 s shows as "+ 4'".
            Text(
                text = "+ " + delay.toMinutes() + "'",
                style = if (progress > 0f) delayPassedStyle else delayStyle,
                maxLines = 1,
            )
        }
    }
}

/**
 * Shows the location name in a style chosen from cancellation and progress. It is an extension on
 * RowScope because it needs weight from the enclosing row.
 */
@Composable
private fun RowScope.TripStationName(
    checkpoint: Checkpoint,
    progress: Float,
    isHighlighted: Boolean,
    style: TextStyle,
    passedStyle: TextStyle,
    inactiveStyle: TextStyle,
    cancelledStyle: TextStyle,
    cancelledPassedStyle: TextStyle,
    cancelledUpcomingStyle: TextStyle,
) {
    val canceled = checkpoint.canceled
    // Cancelled stops are handled first and split by passed, current and upcoming. Stops that
    // aren't cancelled then follow the same passed, inactive and default order as the time column.
    val textStyle = if (canceled && progress > 0f) {
        cancelledPassedStyle
    } else if (canceled && progress == 0f) {
        cancelledStyle
    } else if (canceled && progress < 0f) {
        cancelledUpcomingStyle
    } else if (progress > 0f) {
        passedStyle
    } else if (!isHighlighted && progress != 0f) {
        inactiveStyle
    } else {
        style
    }

    // weight(1f) lets the name take the remaining width, which keeps the info element at the end
    // of the row.
    Text(
        text = checkpoint.location.name,
        modifier = Modifier.weight(1f),
        style = textStyle,
    )
}

/** Colour of a hex string with or without a leading '#' (e.g. "eb0000"). */
private fun parseColor(hex: String): Color =
    Color(android.graphics.Color.parseColor(if (hex.startsWith("#")) hex else "#$hex"))
