/*
 * Shows the fire danger card for a fire pit. The card has a rounded background colored by the
 * danger level, then a danger block with title, localized warning and start date, then a measures
 * block with title, description and start date, and finally a disclaimer. Localized fields go
 * through nullableLocalizedText, which picks the text for the app's language key and skips it when
 * it is missing or blank. The dangerColor extension supplies the background by mapping each danger
 * level to a theme color.
 */
package poi.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.util2.getLocalizedByLanguage
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import ch.admin.swisstopo.app.shared.map.FirepitDangerLevel
import ch.admin.swisstopo.app.shared.map.FirepitData

/**
 * Resolves a LocalizedString for the given language and emits a Text only when the result is
 * non-null and not blank. Otherwise it emits nothing, so the column gets no empty line for absent
 * text.
 */
@Composable
fun nullableLocalizedText(string: LocalizedString?, language: String, style: TextStyle) {
    if (string != null) {
        val text = getLocalizedByLanguage(string, language)
        if (!text.isNullOrBlank()) {
            Text(
                text = text,
                style = style,
            )
        }
    }
}

@Composable
fun firepitSection(firepitData: FirepitData) {
    // The language key is read from string resources, so it follows the locale the resources were
    // resolved for.
    val language = stringResource(R.string.language_key)
    // The background is applied before the padding, so the 10 dp padding lies inside the colored
    // rounded area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(firepitData.dangerLevel.dangerColor(), RoundedCornerShape(8.dp))
            .padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Gefahr
        Column {
            Text(
                text = stringResource(R.string.poi_waldbrandgefahr_title),
                style = SwisstopoTypography.title2,
            )
            nullableLocalizedText(
                string = firepitData.warnungTitle,
                language = language,
                style = SwisstopoTypography.body,
            )
            firepitData.warnungValidFrom?.let { validFrom ->
                val date = validFrom.split("-").reversed().joinToString(".")
                Text(
                    text = stringResource(R.string.poi_waldbrandgefahr_active_since).replace("{DATE}", date),
                    style = SwisstopoTypography.small,
                )
            }
        }
        Spacer(modifier = Modifier.height(15.dp))
        // Massnahmen
        Text(
            text = stringResource(R.string.poi_waldbrandgefahr_massnahmen_title),
            style = SwisstopoTypography.title2,
        )
        nullableLocalizedText(
            string = firepitData.massnahmeTitle,
            language = language,
            style = SwisstopoTypography.body,
        )
        nullableLocalizedText(
            string = firepitData.massnahmeDescription,
            language = language,
            style = SwisstopoTypography.title2,
        )
        // Uses the same reversal and placeholder replacement as the warning date above.
        firepitData.massnahmeValidFrom?.let { validFrom ->
            val date = validFrom.split("-").reversed().joinToString(".")
            Text(
                text = stringResource(R.string.poi_waldbrandgefahr_active_since).replace("{DATE}", date),
                style = SwisstopoTypography.small,
            )
        }
        Spacer(modifier = Modifier.height(5.dp))
        Text(
            text = stringResource(R.string.poi_waldbrandgefahr_disclaimer),
            style = SwisstopoTypography.small,
        )
    }
}

/**
 * The when has no else branch, so it must cover every level. Each of the five levels maps to its
 * own theme color, and a new level added to FirepitDangerLevel will not compile until it gets a
 * branch here.
 */
fun FirepitDangerLevel.dangerColor() = when (this) {
    FirepitDangerLevel.LOW_NONE -> SwisstopoColors.color33
    FirepitDangerLevel.MODERATE -> SwisstopoColors.color34
    FirepitDangerLevel.CONSIDERABLE -> SwisstopoColors.color35
    FirepitDangerLevel.HIGH -> SwisstopoColors.color36
    FirepitDangerLevel.VERY_HIGH -> SwisstopoColors.color37
}
