/*
 * Renders a contact block for a point of interest. When at least one of the six optional fields is
 * non-null, it draws a divider, a localized heading and a column with one row per present field,
 * in the fixed order address, operator, phone, email, website, booking link. The four link rows
 * are clickable and pass a built string to onLinkClicked, which leaves the actual navigation to
 * the caller. Address and operator rows are plain text. No state is kept, so each recomposition
 * rebuilds the rows from the parameters.
 */
package poi.compose

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.extensions.ensureHttps
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.ui.transit.IconText
import ch.admin.swisstopo.R

@Composable
fun contactSection(
    operator: String? = null,
    phone: String? = null,
    website: String? = null,
    email: String? = null,
    address: String? = null,
    bookingLink: String? = null,
    onLinkClicked: (String) -> Unit,
) {
    // Only null hides the section. An empty string still counts as present and produces the
    // divider, the heading and an empty row.
    if(operator != null
        || phone != null
        || website != null
        || email != null
        || bookingLink != null
        || address != null
    ) {
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp),
            color = SwisstopoColors.color05,
        )
        Text(
            text = stringResource(R.string.poi_contact_label),
            style = SwisstopoTypography.withBold(SwisstopoTypography.small),
        )
        Spacer(modifier = Modifier.height(10.dp))
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Address and operator allow unlimited lines so long text wraps instead of being cut.
            // The clickable rows pass no maxLines.
            if(address != null) {
                IconText(
                    text = address,
                    style = SwisstopoTypography.title2,
                    iconRes = R.drawable.ic_poi_adress,
                    iconSize = 16.dp,
                    maxLines = Int.MAX_VALUE,
                )
            }
            if(operator != null) {
                IconText(
                    text = operator,
                    style = SwisstopoTypography.title2,
                    iconRes = R.drawable.ic_poi_lodging_operator,
                    maxLines = Int.MAX_VALUE,
                )
            }
            if(phone != null) {
                // The raw phone text gets the tel: prefix as is, so spaces or other symbols in it
                // are not removed.
                IconText(
                    text = phone,
                    modifier = Modifier.clickable { onLinkClicked("tel:${phone}") },
                    style = SwisstopoTypography.title2,
                    iconRes = R.drawable.ic_poi_lodging_phone,
                    iconSize = 16.dp,
                    color = SwisstopoColors.color01
                )
            }
            if(email != null) {
                IconText(
                    text = email,
                    modifier = Modifier.clickable { onLinkClicked("mailto:${email}") },
                    style = SwisstopoTypography.title2,
                    iconRes = R.drawable.ic_email,
                    iconSize = 16.dp,
                    color = SwisstopoColors.color01
                )
            }
            if(website != null) {
                val uri = Uri.parse(website)
                IconText(
                    text = uri.host ?: website,
                    modifier = Modifier.clickable { onLinkClicked(website.ensureHttps()) },
                    style = SwisstopoTypography.withBlue(SwisstopoTypography.title2),
                    iconRes = R.drawable.ic_link_ext,
                    iconSize = 16.dp,
                    color = SwisstopoColors.color01
                )
            }
            if(bookingLink != null) {
                // The booking row shows a fixed localized label rather than the link itself.
                IconText(
                    text = stringResource(R.string.poi_lodging_hrs_booking),
                    modifier = Modifier.clickable { onLinkClicked(bookingLink.ensureHttps()) },
                    style = SwisstopoTypography.withBlue(SwisstopoTypography.title2),
                    iconRes = R.drawable.ic_link_ext,
                    iconSize = 16.dp,
                    color = SwisstopoColors.color01
                )
            }
        }
    }
}
