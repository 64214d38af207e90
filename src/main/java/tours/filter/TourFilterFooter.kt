/*
 * Draws a footer that shows the current tour count next to a show button. The count is read from
 * an observed State, so the text is redrawn when the number changes. Pressing the button only
 * calls onShow.
 */
package tours.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.SwisstopoTypography
import app.ui.transit.TertiaryButton
import ch.admin.swisstopo.R

@Composable
fun TourFilterFooter(
    state: State<Int>,
    onShow: () -> Unit,
) {
    // The 80dp height minus 20dp of padding on each side leaves 40dp for the text and the button.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp),
        color = Color.White,
        shadowElevation = 6.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The singular resource is chosen only when the count is exactly 1. Counts of 0 and 2
            // or more both use the plural resource.
            val toursText =
                stringResource(if (state.value == 1) R.string.tour else R.string.tours)
            Text(
                text = "${state.value} $toursText",
                style = SwisstopoTypography.body
            )

            TertiaryButton(
                text = stringResource(R.string.button_show),
                onClick = { onShow() }
            )
        }
    }
}
