/*
 * Shows a trip's details: a header with the route's line and destination, a divider, then an area
 * that fades between a spinner, an error panel with a retry button, and the stop list, depending
 * on the current ResourceState. TripDetailScreen is the entry point. TripHeader reports its
 * measured height to the caller. TripDetailContent turns each RouteItem of the loaded
 * DepartureSection into either a rail information block or a station row, and feeds the live
 * vehicle position into the list.
 */
package app.publictransport

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import ch.ubique.priratec.sdk.core.model.DepartureSection
import ch.ubique.priratec.sdk.core.model.Route
import app.theme.body
import app.theme.bold
import app.theme.caption
import app.theme.color02
import app.theme.color07
import app.theme.color10
import app.theme.color20
import app.theme.dimmed
import app.theme.dividerColor
import app.theme.lineFallbackColor
import app.theme.stationSecondaryColor
import app.theme.struckThrough
import app.theme.title2
import app.theme.withColor
import app.departures2.RouteItem
import app.realtime2.RealtimeVehicle
import app.endless.TripDetailScreen as TripDetailList
import app.ui.transit.ErrorComposable
import app.ui.modifier.loadingIndicator
import app.extensions.toHexColorString
import transport.mapping.MarkerMapper
import transport.mapping.TransportIconMapper
import ui.departure.DefaultLineNumberAndName
import ui.departure.railServiceInformation
import ui.departure.tripStationWithFlags
import measure.measureHeight
import app.retrofit.cron.ResourceState

/**
 * Renders the loaded trip as a list in which each RouteItem chooses its own row, and a NoRouteItem
 * draws nothing.
 */
@Composable
private fun TripDetailContent(
    tripDetail: DepartureSection,
    realtimeVehicleState: State<RealtimeVehicle?>,
) {
    // Holds only the vehicle's relativePosition, and a null vehicle gives a null position.
    // derivedStateOf notifies readers only when this value changes, so a new RealtimeVehicle whose
    // other fields differ does not redraw the list.
    val delay = remember {
        derivedStateOf {
            realtimeVehicleState.value?.relativePosition
        }
    }
    // Read here during composition, because the onLink callback below runs outside composition and
    // cannot read the CompositionLocal itself.
    val uriHandler = LocalUriHandler.current
    // Links in rail service information open through the platform URI handler. Station rows get
    // separate text styles for the passed, cancelled and highlighted states.
    TripDetailList(
        modifier = Modifier.padding(vertical = 15.dp),
        tripDetails = tripDetail,
        relativePosition = delay,
        showLastStop = true,
        itemContent = { item ->
            when (item) {
                is RouteItem.Information ->
                    railServiceInformation(
                        item.railServiceInfo,
                        MarkerMapper,
                        body,
                        title2,
                        title2.withColor(color02).toSpanStyle(),
                        color10,
                        onLink = { url -> uriHandler.openUri(url) }
                    )

                is RouteItem.NoRouteItem -> Unit
                is RouteItem.Station -> tripStationWithFlags(
                    item.station,
                    item.stationConnectionsDescription,
                    item.stationTripProgress,
                    item.isHighlighted,
                    item.transportType,
                    // A white line colour is replaced by the fallback colour
                    item.lineColorHex.takeUnless { it == "ffffff" } ?: lineFallbackColor.toArgb().toHexColorString().drop(1),
                    color07,
                    stationSecondaryColor,
                    arrivalTimeStyle = body,
                    arrivalTimePassedStyle = title2.dimmed(),
                    stationNameStyle = title2,
                    stationNameCancelledStyle = title2.struckThrough(),
                    stationNamePassedCancelledStyle = title2.struckThrough(),
                    stationNameMaxLines = 1,
                    departureTimeStyle = body,
                    departureTimePassedStyle = title2.dimmed(),
                    platformStyle = title2,
                    platformHighlightStyle = title2.bold(),
                    delayCancelledStyle = caption.bold().struckThrough(),
                    delayPassedStyle = caption.bold().dimmed(),
                    arrivalDelayCancelledStyle = caption.bold().struckThrough(),
                    departureDelayCancelledStyle = caption.bold().struckThrough(),
                    infoStyle = caption,
                    infoPassedStyle = caption.dimmed(),
                    infoCancelledStyle = caption.struckThrough(),
                    flagsPassedStyle = caption.dimmed(),
                    transportIconMapper = TransportIconMapper
                )
            }
        }
    )
}

/**
 * The header stays fixed, and only the area below it changes with tripDetailState. The realtime
 * vehicle state is passed through unchanged to the loaded content.
 */
@Composable
internal fun TripDetailScreen(
    route: Route,
    tripDetailState: State<ResourceState<DepartureSection>>,
    realtimeVehicleState: State<RealtimeVehicle?>,
    onHeaderMeasured: (Int) -> Unit,
) {
    Column {
        TripHeader(route, onHeaderMeasured)
        HorizontalDivider(thickness = 1.dp, color = dividerColor)
        // Each new ResourceState value cross-fades. The old content fades out over 90 ms, and the
        // new content fades in over 220 ms after a 90 ms delay, so the two never show at full
        // strength together. The nested scroll interop connection passes scrolling inside this
        // area on to a View-based nested scrolling parent. In the error state, the button calls
        // the state's own retry.
        AnimatedContent(
            targetState = tripDetailState.value,
            modifier = Modifier
                .nestedScroll(rememberNestedScrollInteropConnection())
                .fillMaxSize(),
            transitionSpec = {
                fadeIn(animationSpec = tween(durationMillis = 220, delayMillis = 90))
                    .togetherWith(fadeOut(animationSpec = tween(durationMillis = 90)))
            }
        ) { state ->
            when (state) {
                is ResourceState.Loading -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // Shown while loading, centred in a Box that fills the whole content area.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(50.dp)
                            .loadingIndicator()
                    )
                }

                is ResourceState.Error -> ErrorComposable(
                    title = stringResource(R.string.loading_failed),
                    description = stringResource(R.string.error_loading_data_generic_retry),
                    buttonText = stringResource(R.string.try_again),
                    onClick = state.retry,
                )

                is ResourceState.Result<DepartureSection> -> TripDetailContent(
                    state.data,
                    realtimeVehicleState
                )
            }
        }
    }
}

/**
 * Shows the route's line name and destination in bold, and reports the header's height through
 * onHeaderMeasured.
 */
@Composable
private fun TripHeader(route: Route, onHeaderMeasured: (Int) -> Unit) {
    // measureHeight comes before padding in the modifier chain, so it wraps the padded Row, and
    // any size it measures includes the 15 dp bottom padding.
    Row(modifier = Modifier
        .measureHeight { onHeaderMeasured(it) }
        .padding(start = 15.dp, end = 54.dp, bottom = 15.dp)) {
        DefaultLineNumberAndName(
            route.name,
            route.destination,
            title2.bold(),
            title2.bold(),
            route.textColor,
            route.color,
            color20,
            false,
        )
    }
}
