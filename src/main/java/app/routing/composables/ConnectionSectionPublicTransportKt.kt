/*
 * Draws one public-transport leg of a tour as a bordered card. On the left is a vertical line with
 * dots; on the right are the stop names, times, platforms, delays and line card; optional service
 * alerts sit below. ConnectionSectionPublicTransport owns two remembered int states.
 * SectionDetails writes into them, after layout, the vertical centres of the departure and arrival
 * rows, and FromToLine reads them to size and place its segment and dots, so the graphic follows
 * the text rows at any height. Both states start at 0, so the first frame draws a zero-height line
 * until the measured values trigger recomposition. The bottom-sheet state passed in decides
 * whether the card is clickable and whether alerts show.
 */
package app.routing.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.IntState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import ch.admin.swisstopo.R
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import app.extensions.applyIf as conditional
import app.extensions.formatDuration
import app.extensions.pxToDp
import app.theme.title as ChBodyL
import app.theme.link as ChBodyM
import app.theme.bold
import app.theme.amber as color40
import app.theme.red
import app.theme.semibold as semiBold
import app.util.dpToPx
import app.tour.sections.CheckpointState
import app.tour.sections.TourSection
import app.tour.sections.TourStopIcon
import app.ui.transit.PublicTransportLineCard

/**
 * Later Box children draw on top, so the half-transparent 16 dp disc is painted over the solid 10
 * dp one. Both are centred, giving a 16 dp dot, the size FromToLine assumes when it shifts dots by
 * half of 16 dp.
 */
@Composable
private fun DepartureDot(modifier: Modifier = Modifier, color: Color) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .size(10.dp)
                .background(color, shape = CircleShape)
        )
        Box(
            modifier = Modifier
                .size(16.dp)
                .background(color.copy(alpha = 0.5f), shape = CircleShape)
        )
    }
}

@Composable
private fun FromToLine(
    color: Color,
    startY: MutableIntState,
    endY: MutableIntState,
    startVisible: Boolean = false,
    endVisible: Boolean = false
) {
    Box(Modifier.fillMaxHeight()) {
        // The dots are centred on the measured rows, so shift them up by half the outer dot size
        val dotRadius = 16.dpToPx() / 2
        // startOffset and endOffset are the dot top edges. For example, at a density of 3, a row
        // centre at 100 px minus a radius of 24 px puts the dot top at 76 px.
        val startOffset = startY.intValue - dotRadius
        val endOffset = endY.intValue - dotRadius
        // The radius cancels in endOffset - startOffset, leaving endY - startY, and the y offset
        // uses the unshifted startY. The segment therefore runs exactly from one row centre to the
        // other, e.g. startY 100 and endY 340 give 240 px. zIndex -1 keeps it under the dots.
        Box(
            Modifier
                .height((endOffset - startOffset).toInt().pxToDp)
                .offset(y = startY.intValue.pxToDp)
                .align(Alignment.TopCenter)
                .zIndex(-1f)
        ) {
            // The dotted ends follow the same flags that swap the dots for the canceled icon.
            PerlschnurLineSegment(
                modifier = Modifier.fillMaxHeight(),
                dottedStart = startVisible,
                dottedEnd = endVisible,
                color = color
            )
        }
        val startModifier = Modifier
            .align(Alignment.TopCenter)
            .offset { IntOffset(0, startOffset.toInt()) }
        // At the call site this flag is section.from.canceled, so a canceled departure shows the
        // canceled icon instead of the filled dot.
        if (startVisible) {
            CanceledDot(startModifier)
        } else {
            DepartureDot(startModifier, color)
        }
        val endModifier = Modifier
            .align(Alignment.TopCenter)
            .offset { IntOffset(0, endOffset.toInt()) }
        if (endVisible) {
            CanceledDot(endModifier)
        } else {
            // ArrivalDot is hollow, a white fill with a ring in the line colour, which sets it
            // apart from the filled departure dot.
            ArrivalDot(endModifier, color)
        }
    }
}

@Composable
fun PlatformAndDelay(checkpoint: CheckpointState) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label is shown only when both the platform and its type are present; the type
        // supplies the string resource placed before the number.
        if (checkpoint.platform != null && checkpoint.platformType != null) {
            Text(
                text = "${stringResource(checkpoint.platformType.label)} ${checkpoint.platform}",
                style = ChBodyL.bold()
            )
        }
        // A delay is drawn only when positive. SpaceBetween places a lone child at the start, so
        // without a platform the delay moves to the left edge.
        if (checkpoint.delay > 0) {
            Text(text = "+${checkpoint.delay.formatDuration()}", style = ChBodyL.semiBold().red())
        }
    }
}

@Composable
private fun SectionDetails(
    section: TourSection.PublicTransportSection,
    startY: MutableIntState,
    endY: MutableIntState
) {
    val formatter = DateTimeFormatter.ofPattern("HH:mm")
    // section.from.time is read as epoch milliseconds and shown in the device zone; time 0 gives
    // "00:00" in a UTC zone and "01:00" in a UTC+1 zone.
    val departure = Instant.ofEpochMilli(section.from.time).atZone(ZoneId.systemDefault()).format(formatter)
    // The label and the time use separate spans, the time in the ChBodyM style after a leading
    // space.
    val departureText = buildAnnotatedString {
        withStyle(ChBodyL.toSpanStyle()) {
            append(stringResource(R.string.departure_short_title))
        }
        withStyle(ChBodyM.toSpanStyle()) {
            append(" $departure")
        }
    }
    val arrival = Instant.ofEpochMilli(section.to.time).atZone(ZoneId.systemDefault()).format(formatter)
    val arrivalText = buildAnnotatedString {
        withStyle(ChBodyL.toSpanStyle()) {
            append(stringResource(R.string.arrival_short_title))
        }
        withStyle(ChBodyM.toSpanStyle()) {
            append(" $arrival")
        }
    }
    Column {
        // This stores the row's vertical centre within the Column: a row at y 0 with height 50
        // stores 25. The Column and FromToLine's box share the top of the same Row, so FromToLine
        // can use the value directly, and the state write recomposes it.
        Row(modifier = Modifier
            .onGloballyPositioned { startY.intValue = it.positionInParent().y.toInt() + it.size.height / 2 }
        ) {
            // Weight 1f gives the name whatever width the time leaves, and the name is cut with an
            // ellipsis after two lines.
            Text(
                text = section.from.name,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = ChBodyM.semiBold()
            )
            Text(text = departureText, style = ChBodyL)
        }
        PlatformAndDelay(section.from)
        Spacer(Modifier.height(5.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When the transport type has no icon, the bus drawable is used instead.
            PublicTransportLineCard(
                section.line,
                section.lineHex,
                section.contentHex,
                section.lineColor,
                section.type.iconResId ?: R.drawable.ic_bus,
                ChBodyL.semiBold(),
                section.destination
            )
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                if (section.hasInfo) {
                    Image(painter = painterResource(R.drawable.ic_connection_info), contentDescription = null)
                }
                if (section.hasTrouble) {
                    Image(painter = painterResource(R.drawable.ic_connection_trouble), contentDescription = null)
                }
            }
        }
        Spacer(Modifier.height(5.dp))
        // Same measurement as the departure row, feeding endY and so the arrival dot.
        Row(modifier = Modifier
            .onGloballyPositioned { endY.intValue = it.positionInParent().y.toInt() + it.size.height / 2 }
        ) {
            Text(
                text = section.to.name,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = ChBodyM.semiBold()
            )
            Text(text = arrivalText, style = ChBodyL)
        }
        PlatformAndDelay(section.to)
    }
}

@Composable
private fun ServiceAlert(alert: TourStopIcon) {
    // isInfo is checked first, so an alert flagged both ways shows the info icon.
    val icon = when {
        alert.isInfo -> R.drawable.ic_connection_info
        alert.isTrouble -> R.drawable.ic_connection_trouble
        else -> null
    }
    val iconSize = 16.dp
    // Each alert remembers its own expanded flag, and a tap anywhere on the alert toggles it.
    var expanded by remember { mutableStateOf(false) }
    val maxLines = if (expanded) Int.MAX_VALUE else 5

    Column(Modifier.clickable { expanded = !expanded }) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            if (icon != null) {
                Image(painter = painterResource(id = icon), contentDescription = null)
            } else {
                // An empty 16 dp box takes the icon's place, so the title starts at the same
                // position with or without an icon.
                Box(Modifier.size(iconSize))
            }
            Text(alert.title, modifier = Modifier.weight(1f), style = ChBodyL.semiBold())
        }
        // The body row exists only for non-null text; its leading 16 dp box indents it under the
        // title.
        alert.text?.let {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(Modifier.size(iconSize))
                // animateContentSize animates the height change when maxLines switches between 5
                // and unlimited.
                Text(
                    it,
                    modifier = Modifier
                        .weight(1f)
                        .animateContentSize(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    style = ChBodyL
                )
            }
        }
    }
}

@Composable
private fun ServiceAlerts(alerts: List<TourStopIcon>) {
    Column(Modifier.fillMaxWidth()) {
        // A divider goes before every alert, including the first, which therefore also sits
        // between the section details and the alerts. An empty list draws nothing.
        alerts.forEach {
            HorizontalDivider(
                modifier = Modifier
                    .padding(vertical = 10.dp)
                    .fillMaxWidth()
                    .height(1.dp),
                color = color40
            )
            ServiceAlert(it)
        }
    }
}

/**
 * 3 dp of padding around the 10 dp circle makes 16 dp in total, matching the radius FromToLine
 * subtracts.
 */
@Composable
private fun ArrivalDot(modifier: Modifier = Modifier, color: Color) {
    Box(
        modifier = modifier
            .padding(3.dp)
            .size(10.dp)
            .background(Color.White, shape = CircleShape)
            .border(width = 2.dp, color = color, shape = CircleShape)
    )
}

/**
 * The image takes the drawable's own size, since no size is set here.
 */
@Composable
private fun CanceledDot(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.ic_perlschnur_canceled),
        contentDescription = null,
        modifier = modifier
    )
}

@Composable
fun ConnectionSectionPublicTransport(
    section: TourSection.PublicTransportSection,
    bottomSheetState: IntState,
    setBottomSheetState: (Int) -> Unit
) {
    // These states are written by SectionDetails and read by FromToLine; remember keeps them
    // across recompositions.
    val startY = remember { mutableIntStateOf(0) }
    val endY = remember { mutableIntStateOf(0) }
    // The card counts as expanded only while the sheet state equals 6.
    val expanded = bottomSheetState.value == 6

    // The click handler is added only while expanded, and it sets the sheet state to 3, the value
    // that reveals the alerts below.
    Column(
        Modifier
            .conditional(expanded) { clickable { setBottomSheetState(3) } }
            .fillMaxWidth()
            .background(Color.White)
            .border(1.dp, color40, RoundedCornerShape(8.dp))
            .padding(10.dp)
    ) {
        // IntrinsicSize.Min sizes the Row from its children's intrinsic heights, so FromToLine's
        // fillMaxHeight spans the details column.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            FromToLine(section.lineColor, startY, endY, section.from.canceled, section.to.canceled)
            SectionDetails(section, startY = startY, endY = endY)
        }
        // Without any alerts, the animated block is left out entirely.
        if (section.hims.isNotEmpty()) {
            // Alerts show only while the sheet state is 3, expanding in and shrinking out
            // vertically.
            AnimatedVisibility(
                visible = bottomSheetState.intValue == 3,
                enter = expandVertically(),
                exit = shrinkVertically()
            ) {
                Spacer(Modifier.height(10.dp))
                ServiceAlerts(section.hims)
            }
        }
    }
}
