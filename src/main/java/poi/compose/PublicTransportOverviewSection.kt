/*
 * Draws compact public transport cards: a clickable overview of a nearby station, and a retry tile
 * for when loading failed. PublicTransportOverview takes the station name, its ClosestStationData
 * and the vehicle list. It shows an icon taken from the vehicles, up to three line badges through
 * VehicleCard and the rounded distance, and passes taps back with the station data and name.
 * PublicTransportOverviewLoadingError shows only a reload icon and forwards any tap to onRetry.
 * Both cards are 237 dp wide.
 */
package poi.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import app.publictransport.TransportTypeIcon
import ch.admin.swisstopo.app.shared.map.ClosestStationData
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.theme.withBold
import app.transport.model.PublicTransportVehicle
import kotlin.math.roundToInt

@Composable
internal fun PublicTransportOverview(
    stationName: String, stationData: ClosestStationData, vehicles: List<PublicTransportVehicle>, onStationClicked: (ClosestStationData, String) -> Unit
) {
    // The icon comes from the first vehicle with a non-null iconResId, and an empty list gives
    // null. A non-empty list in which no vehicle has an icon makes firstNotNullOf throw
    // NoSuchElementException.
    val typeNumber = if (vehicles.isNotEmpty()) vehicles.firstNotNullOf { it.type.iconResId } else null
    // clickable comes before padding, so the 10 dp inset counts as part of the tap target. The
    // background is also applied before padding, so it fills the whole card.
    Column(
        modifier = Modifier
            .width(237.dp)
            .background(color = SwisstopoColors.color11, shape = RoundedCornerShape(4.dp))
            .clickable { onStationClicked(stationData, stationName) }
            .padding(10.dp),
    ) {
        Row {
            TransportTypeIcon(resId = typeNumber)
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = stationName,
                style = SwisstopoTypography.overline,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row {
            // At most three badges are drawn; with five vehicles the row shows three cards and
            // then the text +2.
            vehicles.take(3).forEach {
                VehicleCard(vehicle = it)
                Spacer(modifier = Modifier.width(5.dp))
            }
            if (vehicles.size > 3) {
                Text(
                    text = "+${vehicles.size - 3}",
                    style = SwisstopoTypography.small.withBold(),
                )
            }
            // The weighted spacer takes the leftover width and pushes the distance to the right
            // edge of the row.
            Spacer(modifier = Modifier.weight(1f))
            // Distance is rounded to whole meters, so for example 123.6 is shown as 124 m.
            Text(
                text = "${stationData.distance.roundToInt()} m",
                style = SwisstopoTypography.small
            )
        }
    }
}

@Composable
internal fun PublicTransportOverviewLoadingError(onRetry: () -> Unit) {
    // The whole 70 dp tile is clickable and centers its single icon both vertically and
    // horizontally.
    Column(
        modifier = Modifier
            .clickable { onRetry() }
            .width(237.dp)
            .height(70.dp)
            .border(BorderStroke(1.dp, SwisstopoColors.color09))
            .background(color = Color.White, shape = RoundedCornerShape(4.dp))
            .padding(10.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is 24 dp with a 24 dp corner radius, which makes the background round, and the
        // 4 dp padding leaves 16 dp for the drawable. contentDescription is null, so the icon has
        // no spoken label.
        Icon(
            painter = painterResource(id = R.drawable.ic_reload_small),
            contentDescription = null,
            modifier = Modifier
                .size(24f.dp)
                .background(
                    color = SwisstopoColors.color06, shape = RoundedCornerShape(24.dp)
                )
                .padding(4.dp),
            tint = SwisstopoColors.color25,
        )
    }
}


@Composable
private fun VehicleCard(vehicle: PublicTransportVehicle) {
    // Each badge has a fixed 40 dp width and shows the identifier on one line, ending in an
    // ellipsis when it is too long. It takes its text and background colors from the vehicle.
    Text(
        text = vehicle.identifier,
        textAlign = TextAlign.Center,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = SwisstopoTypography.small.withBold().copy(color = vehicle.textColor),
        modifier = Modifier
            .width(40.dp)
            .background(vehicle.backgroundColor, RoundedCornerShape(4.dp))
    )
}
