/*
 * Renders a horizontally scrolling "next stations" section from a state that maps station ids to
 * per-station request states. Reading that state during composition makes the section recompose
 * when the map changes. Each station becomes one card: a departures overview for a result, a
 * pulsing placeholder while loading, or an error card that offers a retry. A single infinite
 * transition drives the pulse, so every loading placeholder fades in step. Taps on a station
 * overview are forwarded unchanged through onStationClicked.
 */
package poi.compose

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.ClosestStationData
import app.publictransport.StationOverview
import app.retrofit.cron.ResourceState
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography

/**
 * This method displays (if available) the closest stations (train, tramway, ...).
 */
@Composable
fun PoiClosestStationsSection(
    stationOverviewRequestState: State<Map<String, ResourceState<StationOverview>>>,
    onStationClicked: (ClosestStationData, String) -> Unit,
) {
    // This counter stays at 0 within this function, so the check below passes whenever the map
    // holds at least one station id.
    val isVisible = remember { mutableStateOf(0) }
    // Reading value here subscribes this composable to the state, so a new map triggers
    // recomposition.
    val stationOverviewRequestMap = stationOverviewRequestState.value
    val stationIdSet = stationOverviewRequestMap.keys

    // The loading animation.
    val transition = rememberInfiniteTransition()
    // The alpha moves from 0.3 to 1 over 700 ms and then reverses. A full pulse therefore takes
    // 1400 ms and never drops below 0.3.
    val loadingAlpha = transition.animateFloat(
        initialValue = 0.3f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(700, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "loading state alpha transition"
    )
    // The divider, the title and the row content padding share this inset, so all three start at
    // the same horizontal edge.
    val dividerSpacing = dimensionResource(id = R.dimen.spacing_large_smaller)

    // With an empty map, nothing is drawn: no divider and no title.
    if (isVisible.value < stationIdSet.size) {
        // This spacing is used twice: as the divider's vertical padding and as the gap between the
        // title and the row.
        val cardElementSpacing = 10.dp

        // separator
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = dividerSpacing, vertical = cardElementSpacing),
            color = SwisstopoColors.getColor05()
        )

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.next_stations),
                style = SwisstopoTypography.withBold(SwisstopoTypography.getSmall()),
                modifier = Modifier.padding(horizontal = dividerSpacing)
            )
            Spacer(Modifier.height(cardElementSpacing))
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = dividerSpacing)
            ) {
                // Each key adds at most one LazyRow item, so the cards follow the key iteration
                // order of the map.
                stationIdSet.forEach { stationId ->
                    when (val requestState = stationOverviewRequestState.value[stationId]) {
                        is ResourceState.Result -> {
                            // A result whose data is null adds no item, so that station is left
                            // out of the row.
                            val stationOverview = requestState.data
                            if (stationOverview != null) {
                                item {
                                    val vehiclesOverview = stationOverview.vehicles
                                    // A station with an empty vehicle list still takes up a
                                    // LazyRow item, but that item draws nothing.
                                    if (vehiclesOverview.isNotEmpty()) {
                                        Row(
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            PublicTransportOverview(
                                                stationName = stationOverview.stationName,
                                                stationData = stationOverview.stationData,
                                                vehicles = vehiclesOverview,
                                                onStationClicked = onStationClicked
                                            )
                                            // The spacer sits inside each card's row, so every
                                            // card, including the last one, is followed by a 10 dp
                                            // gap.
                                            Spacer(Modifier.width(10.dp))
                                        }
                                    }
                                }
                            }
                        }

                        // Loading is matched as a single object rather than by type, so it needs
                        // no is check.
                        ResourceState.Loading -> {
                            item {
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The background is applied before the alpha modifier. The
                                    // grey rounded box therefore stays opaque while only the
                                    // placeholder image pulses.
                                    Image(
                                        painter = painterResource(id = R.drawable.departures_loading),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .background(
                                                Color.LightGray,
                                                RoundedCornerShape(4.dp)
                                            ).alpha(loadingAlpha.value)
                                    )
                                    Spacer(Modifier.width(10.dp))
                                }
                            }
                        }

                        is ResourceState.Error -> item {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The error card receives the state's own retry callback, so
                                // triggering it re-requests only this station.
                                PublicTransportOverviewLoadingError(requestState.retry)
                                Spacer(Modifier.width(10.dp))
                            }
                        }

                        // The lookup is nullable even though the key comes from the same map, so
                        // this empty branch keeps the when exhaustive.
                        null -> {}
                    }
                }
            }
        }
    }
}
