/*
 * Draws the sunrise and sunset section from a loading state: a spinner while loading, a reload
 * button that calls retry on error, and two rows of times once a Daylight result is there. Each
 * row formats a pair of dates as hours and minutes. It shows a dash for both times unless sunrise
 * and sunset are both known. The first row uses the sunrise and sunset fields, and the second row
 * uses the effective ones.
 */
package poi.compose

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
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
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.retrofit.cron.ResourceState
import app.theme.AppColors
import app.theme.AppTypography
import app.theme.withBold
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.daylight.Daylight
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun DaylightTimesRow(
    @StringRes titleRes: Int,
    @DrawableRes sunriseIconRes: Int,
    @DrawableRes sunsetIconRes: Int,
    sunrise: Date?,
    sunset: Date?,
) {
    // A new formatter is built on each composition. It uses the device's default locale and time
    // zone, so a time is shown in local time, as in "06:05".
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    // Times are only shown when both sunrise and sunset are known
    val sunriseText = if (sunrise != null && sunset != null) timeFormat.format(sunrise) else "-"
    // For example, a known sunrise with a null sunset shows "-" in both places, not just for the
    // sunset.
    val sunsetText = if (sunrise != null && sunset != null) timeFormat.format(sunset) else "-"
    Column {
        Text(
            text = stringResource(titleRes),
            style = AppTypography.small,
        )
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(id = sunriseIconRes),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = AppColors.color10
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = sunriseText,
                style = AppTypography.title2,
            )
            // The 22dp gap separates the sunrise pair from the sunset pair on the same line.
            Spacer(Modifier.width(22.dp))
            Icon(
                painter = painterResource(id = sunsetIconRes),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = AppColors.color10
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = sunsetText,
                style = AppTypography.title2,
            )
        }
        // The trailing spacer keeps two stacked rows apart, since the section puts one row
        // directly under the other.
        Spacer(Modifier.height(6.dp))
    }
}

@Composable
fun PoiDaylightSection(daylightState: State<ResourceState<Daylight>>) {
    Column {
        Text(
            text = stringResource(R.string.poi_detail_sunrise_section),
            style = AppTypography.small.withBold(),
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Reading daylightState.value inside the composable makes the section recompose whenever
        // the state changes. The when only draws the Loading, Error and Result cases.
        when (val state = daylightState.value) {
            ResourceState.Loading -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = AppColors.color25,
                )
            }

            is ResourceState.Error -> {
                // The 24dp size and round background come before the 4dp padding, so the icon sits
                // inset inside a circular backdrop. A tap asks the error state to load again
                // through retry.
                Icon(
                    painter = painterResource(id = R.drawable.ic_reload_small),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .background(AppColors.color06, RoundedCornerShape(24.dp))
                        .padding(4.dp)
                        .clickable { state.retry() },
                    tint = AppColors.color25
                )
            }

            is ResourceState.Result<Daylight> -> {
                Spacer(modifier = Modifier.width(14.dp))
                // This row passes the plain sunrise and sunset fields of the result, with the
                // horizon title and icons.
                DaylightTimesRow(
                    R.string.poi_sunrise_horizon,
                    R.drawable.ic_sunrise_horizont,
                    R.drawable.ic_sunset_horizont,
                    state.data.sunrise,
                    state.data.sunset
                )
                // This row passes effectiveSunrise and effectiveSunset from the same result, with
                // the behind-mountain title and icons.
                DaylightTimesRow(
                    R.string.poi_sunrise_behind_mountain,
                    R.drawable.ic_sunrise_berg,
                    R.drawable.ic_sunset_berg,
                    state.data.effectiveSunrise,
                    state.data.effectiveSunset
                )
            }
        }
    }
}
