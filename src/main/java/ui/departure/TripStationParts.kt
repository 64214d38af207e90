package ui.departure

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import ch.ubique.priratec.sdk.core.model.Checkpoint

/**
 * Short notice shown next to a stop's name on the trip timeline (cancelled stop, changed platform).
 */
interface StationInfoMapper {
    /** String resource of the notice for this stop, or null for none. */
    @StringRes
    fun toInfoRes(checkpoint: Checkpoint, previous: Checkpoint?): Int?

    companion object Default : StationInfoMapper {
        override fun toInfoRes(checkpoint: Checkpoint, previous: Checkpoint?): Int? = when {
            checkpoint.canceled -> R.string.trip_station_cancelled
            checkpoint.platformChanged -> R.string.trip_station_platform_changed
            else -> null
        }
    }
}

/**
 * Detail line below a stop's name: its platform, highlighted when the platform changed.
 */
interface StationDetailsMapper {
    /** Text of the detail line, or null for none. */
    fun toDetails(checkpoint: Checkpoint): String?

    fun isHighlighted(checkpoint: Checkpoint): Boolean

    companion object Default : StationDetailsMapper {
        override fun toDetails(checkpoint: Checkpoint): String? = checkpoint.platform?.takeIf { it.isNotBlank() }

        override fun isHighlighted(checkpoint: Checkpoint): Boolean = checkpoint.platformChanged
    }
}

@Composable
internal fun TripStationInfo(
    checkpoint: Checkpoint,
    previous: Checkpoint?,
    mapper: StationInfoMapper,
    style: TextStyle,
    isPassed: Boolean,
) {
    val infoRes = mapper.toInfoRes(checkpoint, previous) ?: return
    Text(
        text = stringResource(infoRes),
        modifier = Modifier.padding(start = 6.dp),
        style = style,
        maxLines = 1,
    )
}

@Composable
internal fun TripStationDetails(
    checkpoint: Checkpoint,
    style: TextStyle,
    highlightStyle: TextStyle,
    mapper: StationDetailsMapper,
) {
    val details = mapper.toDetails(checkpoint) ?: return
    Text(
        text = stringResource(R.string.trip_station_platform, details),
        style = if (mapper.isHighlighted(checkpoint)) highlightStyle else style,
        maxLines = 1,
    )
}

/**
 * A stop of the trip timeline in the form the trip detail screen calls it: arrival and departure
 * styles, platform and flag styles. It draws through [DefaultTripStation], which shows one time per
 * stop (the departure time; arrival styles and the cancelled info style have no slot there).
 */
@Composable
fun tripStationWithFlags(
    station: Checkpoint,
    stationConnectionsDescription: app.departures2.StationConnectionsDescription,
    progress: Float,
    isHighlighted: Boolean,
    transportType: app.departures2.TransportType?,
    lineColor: String?,
    passedColor: androidx.compose.ui.graphics.Color,
    cancelledColor: androidx.compose.ui.graphics.Color,
    arrivalTimeStyle: TextStyle,
    arrivalTimePassedStyle: TextStyle,
    stationNameStyle: TextStyle,
    stationNameCancelledStyle: TextStyle,
    stationNamePassedCancelledStyle: TextStyle,
    stationNameMaxLines: Int,
    departureTimeStyle: TextStyle,
    departureTimePassedStyle: TextStyle,
    platformStyle: TextStyle,
    platformHighlightStyle: TextStyle,
    delayCancelledStyle: TextStyle,
    delayPassedStyle: TextStyle,
    arrivalDelayCancelledStyle: TextStyle,
    departureDelayCancelledStyle: TextStyle,
    infoStyle: TextStyle,
    infoPassedStyle: TextStyle,
    infoCancelledStyle: TextStyle,
    flagsPassedStyle: TextStyle,
    transportIconMapper: transport.mapping.TransportIconMapper?,
) {
    DefaultTripStation(
        station = station,
        stationConnectionsDescription = stationConnectionsDescription,
        progress = progress,
        isHighlighted = isHighlighted,
        transportType = transportType,
        lineColor = lineColor,
        passedColor = passedColor,
        cancelledColor = cancelledColor,
        stationNameStyle = stationNameStyle,
        stationNamePassedStyle = stationNameStyle.copy(color = passedColor),
        stationNameCancelledStyle = stationNameCancelledStyle,
        stationNameCancelledPassedStyle = stationNamePassedCancelledStyle,
        stationNameCancelledUpcomingStyle = stationNameCancelledStyle,
        timeStyle = departureTimeStyle,
        timePassedStyle = departureTimePassedStyle,
        timeInactiveStyle = departureTimeStyle,
        timeCancelledStyle = departureDelayCancelledStyle,
        delayStyle = delayCancelledStyle.copy(textDecoration = null, color = androidx.compose.ui.graphics.Color.Red),
        delayPassedStyle = delayPassedStyle,
        infoStyle = infoStyle,
        infoPassedStyle = infoPassedStyle,
        detailsStyle = platformStyle,
        detailsPassedStyle = flagsPassedStyle,
        detailsHighlightStyle = platformHighlightStyle,
        detailsHighlightPassedStyle = flagsPassedStyle,
        transportIconMapper = transportIconMapper,
    )
}
