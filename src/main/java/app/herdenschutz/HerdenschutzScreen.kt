/*
 * Lays out one herd-protection area as a column of optional sections, each shown only when its
 * data is there. Guard dogs, note and rules link pass through localizedText with languageKey,
 * while the contact lines are shown as given. Each section ends with a 10 dp spacer. The rules
 * link is framed by dividers and hands its URL to onLinkClicked rather than opening it itself.
 */
package app.herdenschutz

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evrovik.localizedText
import app.theme.AppColors
import app.theme.AppTypography
import app.theme.withBold
import app.ui.transit.TertiaryButton
import ch.admin.swisstopo.R
import ch.admin.swisstopo.herdenschutz.HerdenschutzArea

/**
 * Herd-protection area tapped on the map: name, guard dogs, note, contact and the rules link.
 * Texts come in the app language ([languageKey]) or the last language the area brings.
 */
@Composable
fun HerdenschutzScreen(area: HerdenschutzArea, languageKey: String, onLinkClicked: (String) -> Unit) {
    // The column fills the sheet with 15 dp side and 10 dp vertical padding. No scroll modifier is
    // set here.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 15.dp, vertical = 10.dp)
    ) {
        // Name and subtitle are always shown, even when every optional section below is absent.
        Text(text = area.name, style = AppTypography.subtitle.withBold())
        Text(text = stringResource(R.string.herdenschutz_subtitle), style = AppTypography.small)
        Spacer(Modifier.height(10.dp))

        // A null or empty value skips the section. So does a null result from localizedText, and
        // then the title is dropped too, so no heading ever appears without content.
        area.guardDogPresence?.takeIf { it.isNotEmpty() }?.localizedText(languageKey)?.let { dogs ->
            Text(text = stringResource(R.string.herdenschutz_guard_dogs_title), style = AppTypography.small.withBold())
            Text(text = dogs, style = AppTypography.title2)
            Spacer(Modifier.height(10.dp))
        }
        area.note?.takeIf { it.isNotEmpty() }?.localizedText(languageKey)?.let { note ->
            Text(text = stringResource(R.string.herdenschutz_note_title), style = AppTypography.small.withBold())
            Text(text = note, style = AppTypography.title2)
            Spacer(Modifier.height(10.dp))
        }

        // Contact values appear as name, phone, then email. Only nulls drop out; an empty string
        // still makes a line.
        val contact = listOfNotNull(area.contactName, area.contactPhone, area.contactEmail)
        if (contact.isNotEmpty()) {
            Text(text = stringResource(R.string.herdenschutz_contact_title), style = AppTypography.small.withBold())
            // Each contact value gets its own line under one shared title.
            contact.forEach { Text(text = it, style = AppTypography.title2) }
            Spacer(Modifier.height(10.dp))
        }

        // The URL itself is localized, so each language can point to its own page. The click
        // passes on the resolved URL.
        area.rulesUrl?.takeIf { it.isNotEmpty() }?.localizedText(languageKey)?.let { url ->
            HorizontalDivider(thickness = 1.dp, color = AppColors.color06)
            // The button's label and external-link icon come from resources, whatever the URL.
            TertiaryButton(
                text = stringResource(R.string.herdenschutz_rules_link),
                iconRes = R.drawable.ic_link_ext,
                textStyle = AppTypography.title2,
                onClick = { onLinkClicked(url) },
            )
            HorizontalDivider(thickness = 1.dp, color = AppColors.color06)
        }
    }
}
