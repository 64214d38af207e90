/*
 * Compose building blocks of a station departure list: a departure row, a date header, a row for a
 * day without departures and a rail service notice whose web addresses are styled as links. Times
 * use the shared zone from app.format. The row turns the section's delay into whole minutes and
 * picks its styles by cancellation and platform change. Icons come from the mapper interfaces and
 * are left out whenever a mapper returns its NO_ICON value. A tap on a row passes the whole
 * DepartureSection to the caller, and a tap on a notice passes its first web address.
 */
package ui.departure

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.departures2.DepartureListItem
import app.departures2.Notice
import app.format.zone
import ch.admin.swisstopo.R
import ch.ubique.priratec.sdk.core.model.DepartureSection
import ch.ubique.priratec.sdk.core.model.RailServiceInfo
import transport.mapping.MarkerMapper
import transport.mapping.TransportIconMapper
import java.time.Instant
import java.time.format.DateTimeFormatter

/**
 * 24-hour clock with zero-padded hours and minutes, so a departure at five past two in the
 * afternoon shows as 14:05.
 */
private val departureTimeFormat = DateTimeFormatter.ofPattern("HH:mm")
/**
 * EEEE is the full weekday name in the default locale; day and month carry no leading zeros.
 */
private val dateHeaderFormat = DateTimeFormatter.ofPattern("EEEE, d.M.yyyy")
private val urlPattern = Regex("https?://\\S+")

/**
 * One departure row: transport icon, line and destination, departure time with its delay in
 * minutes (when at least one minute late), platform (highlighted when changed), a marker for a
 * cancelled trip and the notice markers of the rail service infos. A tap hands the departure on.
 */
@Composable
fun DefaultDeparture(
    departure: DepartureSection,
    iconProvider: TransportIconMapper,
    resProvider: MarkerMapper,
    modifier: Modifier = Modifier,
    textColor: Color = Color.Unspecified,
    clickableColor: Color = Color.Unspecified,
    departureStyle: TextStyle = TextStyle(fontWeight = FontWeight.Bold),
    cancelledTrainInBold: Boolean = false,
    platformEvaluationStyle: TextStyle = TextStyle(fontWeight = FontWeight.Bold),
    tripHeadsignStyle: TextStyle = TextStyle.Default,
    viaStyle: TextStyle = TextStyle.Default,
    assessmentsStyle: TextStyle = TextStyle(fontWeight = FontWeight.Bold),
    markerMapper: MarkerMapper = resProvider,
    assessmentsStylePlus: TextStyle = assessmentsStyle,
    assessmentsStyleMinus: TextStyle = assessmentsStyle,
    onItemClicked: (DepartureSection) -> Unit = {},
) {
    val from = departure.from
    val route = departure.route
    val cancelled = from.canceled
    // Integer division truncates, treating delay as milliseconds: 150 000 ms gives 2 minutes, and
    // anything under 60 000 ms gives 0, which hides the delay label.
    val delayMinutes = from.delay / 60_000L
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onItemClicked(departure) }
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no route, or a route type the mapper has no icon for, the icon is left out instead
        // of drawing an empty slot.
        val iconRes = route?.let { iconProvider.toIconResFromGtfs(it.extendedRouteType) } ?: TransportIconMapper.NO_ICON
        if (iconRes != TransportIconMapper.NO_ICON) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = clickableColor,
            )
        }
        // weight(1f) gives the line and its notices all the width left after the icon and the time
        // column.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Without a route the line name is empty and the destination falls back to the
                // name of the section's end location.
                DefaultLineNumberAndName(
                    routeName = route?.name.orEmpty(),
                    destinationName = route?.destination ?: departure.to.location.name,
                    lineNumberTextStyle = departureStyle,
                    lineDestinationTextStyle = tripHeadsignStyle.copy(color = textColor),
                    lineNumberColor = route?.textColor,
                    destinationColor = route?.color,
                    centered = false,
                )
            }
            // Null rail service infos count as none, so the notice row is not laid out at all.
            if (departure.railServiceInfos.orEmpty().isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    departure.railServiceInfos.orEmpty().forEach { info ->
                        val markerRes = markerMapper.toImageResId(Notice.toNotice(info.type), false)
                        // Notice types without a marker are dropped; the notice header becomes the
                        // icon's content description.
                        if (markerRes != MarkerMapper.NO_ICON) {
                            Icon(
                                painter = painterResource(markerRes),
                                contentDescription = info.header,
                                modifier = Modifier.size(16.dp),
                                tint = Color.Unspecified,
                            )
                        }
                    }
                }
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            // from.time is read as epoch milliseconds and shown in the app's zone.
            val time = departureTimeFormat.format(Instant.ofEpochMilli(from.time).atZone(zone))
            // A cancelled departure keeps its time but struck through, bold only when
            // cancelledTrainInBold is set, otherwise at the weight of assessmentsStyle.
            val timeStyle = if (cancelled) {
                assessmentsStyle.copy(
                    textDecoration = TextDecoration.LineThrough,
                    fontWeight = if (cancelledTrainInBold) FontWeight.Bold else assessmentsStyle.fontWeight,
                )
            } else {
                assessmentsStyle
            }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(text = time, style = timeStyle.copy(color = textColor))
                // The delay label is hidden for cancelled trips and for delays under a full
                // minute; 150 s late shows +2'.
                if (!cancelled && delayMinutes > 0) {
                    Text(text = "+$delayMinutes'", style = assessmentsStyleMinus)
                }
            }
            // A cancelled departure shows the cancelled marker in place of the platform.
            if (cancelled) {
                val canceledRes = resProvider.toImageResId(Notice.Canceled, false)
                if (canceledRes != MarkerMapper.NO_ICON) {
                    Icon(
                        painter = painterResource(canceledRes),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color.Unspecified,
                    )
                }
            } else {
                // A changed platform takes the evaluation style in the colour of
                // assessmentsStyleMinus, matching the delay label; an unchanged one uses the via
                // style in textColor. No platform shows nothing.
                from.platform?.let { platform ->
                    Text(
                        text = platform,
                        style = if (from.platformChanged) platformEvaluationStyle.copy(color = assessmentsStyleMinus.color)
                        else viaStyle.copy(color = textColor),
                    )
                }
            }
        }
    }
}

/**
 * Header row with the date of the departures below it; rows scroll under its white background.
 */
@Composable
fun dateHeader(
    item: DepartureListItem.DateHeader,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle(fontWeight = FontWeight.Bold),
) {
    Text(
        text = dateHeaderFormat.format(item.date),
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        style = textStyle,
    )
}

/**
 * A day of the list on which the station has no departures: its date and a short notice.
 */
@Composable
fun dayWithoutDeparture(
    item: DepartureListItem.DayWithoutDepartures,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle.Default,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // The header here always uses its default bold style; the textStyle passed in applies only
        // to the notice text below.
        dateHeader(DepartureListItem.DateHeader(item.date))
        Text(
            text = stringResource(R.string.public_transport_poi_no_departures),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 5.dp),
            style = textStyle,
        )
    }
}

/**
 * A rail service notice: its marker, header and text. Web addresses in the text are shown as
 * links and a tap on the notice opens the first of them.
 */
@Composable
fun railServiceInformation(
    info: RailServiceInfo,
    markerMapper: MarkerMapper,
    textStyle: TextStyle,
    headerStyle: TextStyle,
    linkStyle: SpanStyle,
    iconTint: Color,
    modifier: Modifier = Modifier,
    onLink: (String) -> Unit,
) {
    // Only the first address becomes the tap target; any later ones are styled as links but cannot
    // be tapped on their own.
    val firstUrl = urlPattern.find(info.text)?.value
    // then() adds clickable only when an address was found, so a notice without one has no click
    // handling or ripple.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (firstUrl != null) Modifier.clickable { onLink(firstUrl) } else Modifier)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Same marker lookup as in the departure row; a notice without a known marker shows its
        // text only.
        val markerRes = markerMapper.toImageResId(Notice.toNotice(info.type), false)
        if (markerRes != MarkerMapper.NO_ICON) {
            Icon(
                painter = painterResource(markerRes),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = iconTint,
            )
        }
        Column {
            Text(text = info.header, style = headerStyle)
            val text = buildAnnotatedString {
                // last is the index just past the previous match: the text between matches is
                // appended plain, and each match with linkStyle.
                var last = 0
                urlPattern.findAll(info.text).forEach { match ->
                    append(info.text.substring(last, match.range.first))
                    withStyle(linkStyle) { append(match.value) }
                    // range.last is inclusive, so a match over 5..20 sets last to 21, the first
                    // character after it.
                    last = match.range.last + 1
                }
                // Appends the tail after the final match, or the whole text when it holds no
                // address.
                append(info.text.substring(last))
            }
            Text(text = text, style = textStyle)
        }
    }
}
