/*
 * Draws the position block of a point-of-interest detail: a divider, a bold heading, and then, if
 * requested, the coordinate in LV95 form and the elevation. The elevation line follows an observed
 * resource state and shows one of three things: a loading text with a spinner, an error row that
 * can be tapped to retry, or the formatted value. Reading elevationState.value during composition
 * means the section is redrawn each time that state changes. If both flags are false, nothing is
 * drawn.
 */
package poi.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.theme.withBold
import app.extensions.formatForCoordinateSystem
import app.storage.AppPreferences
import app.retrofit.cron.ResourceState
import app.ui.transit.IconText
import app.util2.UnitFormatter
import ch.admin.swisstopo.R
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import io.ralmetra.mapscore.shared.map.coordinates.Coord

@Composable
fun PoiPositionSection(
    coordinate: Coord,
    elevationState: State<ResourceState<Float>>,
    showElevation: Boolean,
    showCoordinates: Boolean,
) {
    val context = LocalContext.current
    // The unit preference is read from app preferences on each composition. It only affects how
    // the elevation result is formatted.
    val isMetricSystem = AppPreferences.getInstance(context).isMetricMode

    // The position label is used whenever coordinates are shown, even if elevation is shown too.
    // The altitude label is used only when elevation is shown alone.
    val textRes = if (showCoordinates) R.string.poi_detail_position else R.string.location_detail_altitude_label
    val text = stringResource(id = textRes)

    // The heading text is resolved before this check, but the divider and column are emitted only
    // when at least one part is visible.
    if (showCoordinates || showElevation) {
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 10.dp),
            color = SwisstopoColors.getColor05()
        )

        Column {
            Text(
                text = text,
                style = SwisstopoTypography.small.withBold()
            )

            if (showCoordinates) {
                Spacer(modifier = Modifier.height(10.dp))

                // The raw Coord is first converted to an Lv95Coordinate, and that value is then
                // formatted for the context.
                IconText(
                    text = Lv95Coordinate
                        .fromCoord(coordinate)
                        .formatForCoordinateSystem(context),
                    style = SwisstopoTypography.title2,
                    icon = R.drawable.ic_poi_coordinate,
                    iconSize = 16.dp
                )
            }
            if (showElevation) {
                // This gap is 6dp, smaller than the 10dp gap under the heading. When coordinates
                // are hidden, the elevation line therefore sits only 6dp below the heading.
                Spacer(modifier = Modifier.height(6.dp))

                // Each state branch draws the same 16dp elevation icon, so the line keeps its
                // place as the state changes.
                when (val state = elevationState.value) {
                    ResourceState.Loading -> {
                        Row {
                            IconText(
                                text = stringResource(R.string.ar_altitude_loading),
                                style = SwisstopoTypography.tiny,
                                icon = R.drawable.ic_poi_elevation,
                                iconSize = 16.dp,
                            )

                            Spacer(modifier = Modifier.width(5.dp))

                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                color = SwisstopoColors.getColor25()
                            )
                        }
                    }
                    is ResourceState.Error -> {
                        // The whole row is the tap target, not just the reload icon. Its fixed
                        // 24dp height matches the icon and the spinner used in the loading branch.
                        Row(
                            modifier = Modifier
                                .height(24.dp)
                                .clickable {
                                    // The retry action belongs to the error state itself, so this
                                    // composable needs no separate reload callback.
                                    state.retry()
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            IconText(
                                text = stringResource(R.string.public_transport_poi_loading_error_title),
                                style = SwisstopoTypography.tiny,
                                icon = R.drawable.ic_poi_elevation,
                                iconSize = 16.dp,
                            )

                            Spacer(modifier = Modifier.width(5.dp))

                            // A 24dp corner radius on a 24dp box makes the background a circle.
                            // The 4dp padding leaves a 16dp area for the glyph.
                            Icon(
                                painter = painterResource(R.drawable.ic_reload_small),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(24.dp)
                                    .background(SwisstopoColors.getIconBackground(), RoundedCornerShape(24.dp))
                                    .padding(4.dp),
                                tint = SwisstopoColors.getColor25()
                            )
                        }
                    }
                    is ResourceState.Result -> {
                        // The elevation arrives as a Float and is widened to Double for the
                        // formatter, together with the metric flag read above.
                        IconText(
                            text = UnitFormatter.formatElevation(context, state.data.toDouble(), isMetricSystem),
                            style = SwisstopoTypography.title2,
                            icon = R.drawable.ic_poi_elevation,
                            iconSize = 16.dp,
                        )
                    }
                }
            }
        }
    }
}
