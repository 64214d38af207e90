package poi.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import app.theme.SwisstopoColors
import app.theme.bold
import app.theme.color

/**
 * Text styles and colours of the POI detail screen, on the app's typography and palette.
 */
internal val bodyTextStyle: TextStyle get() = app.theme.title
internal val smallTextStyle: TextStyle get() = app.theme.small
internal val titleTextStyle: TextStyle get() = app.theme.title
internal val sectionTitleTextStyle: TextStyle get() = app.theme.title

internal val cardBackgroundColor: Color get() = app.theme.blueGrey
internal val iconBackgroundColor: Color get() = app.theme.blue
internal val linkColor: Color get() = app.theme.blue
internal val dividerColor: Color get() = SwisstopoColors.divider

/** Emphasised (bold) variant of a style. */
internal fun TextStyle.emphasized(): TextStyle = bold()

/** Headline variant of a style: bold. */
internal fun TextStyle.headline(): TextStyle = bold()

/** Link variant of a style: in the link colour. */
internal fun TextStyle.link(): TextStyle = color(linkColor)

/**
 * Opening-hours and contact block of a POI that carries its contact fields itself (government
 * offices): phone, website, e-mail and address, each shown only when present.
 */
@Composable
internal fun OperatingHours(
    phone: String?,
    website: String?,
    email: String?,
    address: String?,
    onLinkClicked: (String) -> Unit,
) {
    // Nothing to show without any contact field.
    if (phone == null && website == null && email == null && address == null) return
    contactSection(
        phone = phone,
        website = website,
        email = email,
        address = address,
        onLinkClicked = onLinkClicked,
    )
}
