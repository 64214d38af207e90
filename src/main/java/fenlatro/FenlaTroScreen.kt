/*
 * Lays out the accommodation sheet as a column: a title, then either a link button between two
 * thin dividers or a rounded box saying that no information is available. The localized url of the
 * accommodation decides which branch is drawn. The button passes that url to onLinkClicked, and
 * the caller decides how to open it.
 */
package fenlatro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.WinterUnterkunft
import app.ui.transit.TertiaryButton
import app.util2.localizedOrNull
import app.theme.AppColors
import app.theme.AppTypography

@Composable
public fun FenlaTroScreen(accommodation: WinterUnterkunft, onLinkClicked: (String) -> Unit) {
    // The two padding calls stack, so the content gets 25 dp at the top (15 + 10), 10 dp at the
    // bottom and 15 dp on each side.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 15.dp)
            .padding(horizontal = 15.dp, vertical = 10.dp)
    ) {
        // Uses the localized name, and falls back to the generic subtitle string when name is null
        // or localizedOrNull returns null.
        Text(
            text = (accommodation.name?.let { it.localizedOrNull }
                ?: stringResource(R.string.winter_unterkunft_subtitle)),
            style = AppTypography.body.copy(color = AppColors.color01)
        )
        Spacer(Modifier.height(10.dp))
        // Held in a local val so the null check smart-casts it to String for the click lambda; it
        // is null when url is null or localizedOrNull returns null.
        val linkUrl = accommodation.url?.let { it.localizedOrNull }
        if (linkUrl != null) {
            // The dividers above and below frame the button, using the thin divider height from
            // resources.
            HorizontalDivider(thickness = dimensionResource(R.dimen.divider_height_thin), color = AppColors.color06)
            TertiaryButton(
                text = stringResource(R.string.ski_routes_sac_tourenportal_link),
                iconRes = R.drawable.ic_link_ext,
                textStyle = AppTypography.title2,
                onClick = { onLinkClicked(linkUrl) },
            )
            HorizontalDivider(thickness = dimensionResource(R.dimen.divider_height_thin), color = AppColors.color06)
        } else {
            // Without a link, a rounded box with centered small text takes the button's place, so
            // the space under the title is never left empty.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(shape = RoundedCornerShape(8.dp), color = AppColors.color06)
                    .padding(horizontal = 15.dp, vertical = 10.dp)
            ) {
                Text(
                    text = stringResource(R.string.winter_unterkunft_no_information_available_text),
                    style = AppTypography.small,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
