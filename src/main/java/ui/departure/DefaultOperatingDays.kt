/*
 * Renders a station's raw operating-days text as one styled Text, defaulting to the theme's
 * bodyMedium style.
 */
package ui.departure

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import app.departures2.DepartureListItem

@Composable
fun DefaultStationOperatingDays(
    data: DepartureListItem.OperatingDays,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = MaterialTheme.typography.bodyMedium
) {
    // Blank or whitespace-only text emits nothing rather than an empty Text.
    if (data.rawOperatingDays.isNotBlank()) {
        Text(
            text = data.rawOperatingDays,
            modifier = modifier,
            style = textStyle
        )
    }
}
