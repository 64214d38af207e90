/*
 * Renders a rounded, clickable pill with two timestamps, the last update and the download time,
 * from the Wellenia timestamp state. AviationTimestampPill reads the State's current value, so it
 * recomposes when that value changes, and it draws nothing, a spinner or the pill content.
 * AviationTimestampPillContent lays out a reload icon, a column of labels and a column of values
 * that line up row by row. Tapping anywhere on the pill invokes onReloadClicked.
 */
package wellenia

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.extensions.formatTimestamp
import app.retrofit.cron.ResourceState
import ch.admin.swisstopo.R
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.theme.withBlue

@Composable
fun AviationTimestampPill(
    viewState: androidx.compose.runtime.State<WelleniaTimestampState>,
    onReloadClicked: () -> Unit
) {
    // The outer Loading draws nothing at all, while a Shown state that wraps ResourceState.Loading
    // draws a progress spinner instead of the pill.
    when (val state = viewState.value) {
        WelleniaTimestampState.Loading -> Unit
        is WelleniaTimestampState.Shown -> when (val data = state.data) {
            is ResourceState.Error -> {
                // On error both values show a dash, but the pill stays clickable, so the user can
                // still retry through onReloadClicked.
                AviationTimestampPillContent("-", "-", onReloadClicked)
            }
            is ResourceState.Result -> {
                // run lets lastUpdate and downloadedAt refer to the AviationTimestamps fields.
                // Each null field falls back to a dash, and any other value is formatted with the
                // pattern dd.MM.yyyy HH:mm.
                data.data.run {
                    AviationTimestampPillContent(
                        lastUpdate = lastUpdate?.formatTimestamp("dd.MM.yyyy HH:mm") ?: "-",
                        downloadedAt = downloadedAt?.formatTimestamp("dd.MM.yyyy HH:mm") ?: "-",
                        onReloadClicked = onReloadClicked
                    )
                }
            }
            ResourceState.Loading -> {
                CircularProgressIndicator()
            }
        }
    }
}

@Composable
fun AviationTimestampPillContent(lastUpdate: String, downloadedAt: String, onReloadClicked: () -> Unit) {
    // Modifier order matters here: clip before background rounds the fill, and padding after
    // clickable keeps the 8dp inset inside the tappable area.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(SwisstopoColors.getColor04())
            .clickable(onClick = { onReloadClicked() })
            .padding(8.dp)
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_reload_small),
            contentDescription = "",
            tint = SwisstopoColors.getColor01(),
            modifier = Modifier
                .padding(end = 8.dp)
                .size(24.dp)
        )
        Column {
            Text(
                text = "${stringResource(R.string.layer_last_update)}: ",
                style = SwisstopoTypography.getSmall().withBlue()
            )
            Text(
                text = "${stringResource(R.string.layer_offline_timestamp)}: ",
                style = SwisstopoTypography.getSmall().withBlue()
            )
        }
        Column {
            Text(text = lastUpdate, style = SwisstopoTypography.getSmall().withBlue())
            Text(text = downloadedAt, style = SwisstopoTypography.getSmall().withBlue())
        }
    }
}
