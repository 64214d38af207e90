/*
 * Lays out the detail body of an information POI: contact data, an optional expandable
 * description, then opening hours and prices. The description, opening hours and prices are each
 * looked up by the current language key. Everything is emitted directly into the caller's layout
 * without a surrounding container, so the caller decides how the sections stack. A section is
 * skipped when its map is null or has no entry for the language.
 */
package poi.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.theme.withBold
import ch.admin.swisstopo.poi.data.InformationPoiDetails

@Composable
fun InformationPoiDetailContent(
    informationPoiDetails: InformationPoiDetails,
    showDescription: Boolean = true,
    onLinkClicked: (String) -> Unit
) {
    // The string resource resolved for the current configuration serves as the key into every
    // per-language map below.
    val language = stringResource(id = R.string.language_key)

    // Contact values are passed through unchanged, and link taps are forwarded to the caller's
    // onLinkClicked.
    contactSection(
        phone = informationPoiDetails.tel,
        website = informationPoiDetails.url,
        email = informationPoiDetails.mail,
        address = informationPoiDetails.address,
        onLinkClicked = onLinkClicked
    )

    // Callers can pass false to omit the description while keeping the other sections.
    if (showDescription) {
        informationPoiDetails.description?.get(language)?.let { description ->
            ExpandableDescription(
                stringResource(id = R.string.information_description_title),
                description
            )
        }
    }

    // Wrapping keeps the divider, heading, spacer and text stacked vertically whatever the parent
    // layout is. A missing entry leaves this Column empty.
    Column {
        informationPoiDetails.openingHours?.get(language)?.let { openHours ->
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 10.dp),
                color = SwisstopoColors.divider
            )
            Text(
                stringResource(id = R.string.opening_hours),
                style = SwisstopoTypography.small.withBold()
            )
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                openHours,
                style = SwisstopoTypography.title2
            )
        }
    }

    // Same layout and styles as the opening hours block, driven by the prices map.
    Column {
        informationPoiDetails.prices?.get(language)?.let { prices ->
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 10.dp),
                color = SwisstopoColors.divider
            )
            Text(
                stringResource(id = R.string.prices),
                style = SwisstopoTypography.small.withBold()
            )
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                prices,
                style = SwisstopoTypography.title2
            )
        }
    }
}
