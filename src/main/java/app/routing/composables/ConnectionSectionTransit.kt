/*
 * Shows one transit leg of a connection as a single row: a tinted transit icon, a bold localized
 * label and the section's formatted duration, vertically centered and spaced 6dp apart.
 */
package app.routing.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.extensions.formatDuration
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.tour.sections.TourSection
import ch.admin.swisstopo.R

@Composable
fun ConnectionSectionTransit(
    section: TourSection.TransitSection,
) {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(painter = painterResource(R.drawable.ic_transit), contentDescription = null, tint = SwisstopoColors.Color01)
        // The weight with fill = false caps the label at whatever width the icon and duration
        // leave, so a long translation shrinks or wraps rather than pushing the duration out of
        // the row.
        Text(
            text = stringResource(id = R.string.navigation_detail_footpath_changetracks),
            modifier = Modifier.weight(1f, fill = false),
            style = SwisstopoTypography.withBold(SwisstopoTypography.Small),
        )
        Text(text = section.duration.formatDuration(), style = SwisstopoTypography.Small)
    }
}
