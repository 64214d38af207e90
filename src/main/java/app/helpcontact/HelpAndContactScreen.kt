/*
 * Builds a Compose help-and-contact screen: a centred uppercase headline above a scrolling list
 * with a grid of tip tiles, a block of FAQ links and the support contact entries. The screen does
 * no navigation itself. Each tap goes back through one of two callbacks: onLinkClicked gets a URL,
 * mailto or tel string, and startHelpAndContactActivity gets one SupportedIntent value. Both State
 * parameters are read during composition, so a change in AR support or navigation-bar padding
 * recomposes the screen. The smaller composables below draw the titles, tiles and link rows that
 * the screen lays out.
 */
package app.helpcontact

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.components.TextWithIcon
import helpcontact.HelpAndContactScreens as SupportedIntent
import app.extensions.pxToDp
import app.theme.AppColors
import app.theme.AppTypography

import ch.admin.swisstopo.R

/**
 * The opt-in covers FlowRow and its fillMaxRowHeight modifier, which belong to the experimental
 * layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HelpAndContactScreen(
    onLinkClicked: (String) -> Unit,
    startHelpAndContactActivity: (SupportedIntent) -> Unit,
    isArSupported: State<Boolean?>,
    navigationBarPadding: State<Int>
) {
    Column(
        modifier = Modifier.padding(start = 20.dp, top = 10.dp, end = 20.dp)
    ) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Kotlin's uppercase() uses the invariant locale, so the headline casing does not
            // depend on the device language.
            Text(
                text = stringResource(R.string.home_toolbox_help_contact).uppercase(),
                style = AppTypography.withBold(AppTypography.getHeadline()),
                modifier = Modifier.align(Alignment.Center)
            )
        }

        Spacer(modifier = Modifier.height(30.dp))
        // The nested-scroll interop connection lets this list share scrolling with an enclosing
        // Android View hierarchy. All sections sit in one lazy item, so they are composed
        // together; only the bottom spacer is a separate item.
        LazyColumn(
            modifier = Modifier.nestedScroll(rememberNestedScrollInteropConnection()),
            content = {

                item {
                    SectionTitle(text = stringResource(R.string.nutzungshilfe_tipps_title))
                    Spacer(modifier = Modifier.height(10.dp))
                    Column {
                        // With at most two tiles per row, three tiles form rows of 2 and 1, and
                        // four tiles form a 2 by 2 grid. Weight 1f shares each row's width among
                        // its tiles, so a lone last tile spans the full row. fillMaxRowHeight
                        // gives every tile in a row the height of the tallest one.
                        FlowRow(
                            maxItemsInEachRow = 2,
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            modifier = Modifier.fillMaxWidth(),
                            content = {
                                val modifier = Modifier.weight(weight = 1f).fillMaxRowHeight()
                                TippAndTrick(
                                    modifier = modifier,
                                    text = R.string.hilfe_tipps_box_intro,
                                    icon = R.drawable.ic_clipboard,
                                    onClick = {
                                        startHelpAndContactActivity(SupportedIntent.APP_INTRODUCTION)
                                    })
                                TippAndTrick(
                                    modifier = modifier,
                                    text = R.string.hilfe_tipps_box_tour,
                                    icon = R.drawable.ic_tour_gps_selected,
                                    onClick = {
                                        startHelpAndContactActivity(SupportedIntent.SMART_DRAWING)
                                    }
                                )
                                TippAndTrick(
                                    modifier = modifier,
                                    text = R.string.hilfe_tipps_box_karte,
                                    icon = R.drawable.ic_artut_layer,
                                    onClick = {
                                        startHelpAndContactActivity(SupportedIntent.MAP_INTRODUCTION)
                                    }
                                )
                                if (isArSupported.value == true){
                                  // This tile appears only when the AR flag is exactly true. Both
                                  // false and a still-unknown null hide it and leave three tiles.
                                  TippAndTrick(
                                        modifier = modifier,
                                        text = R.string.hilfe_tipps_box_panorama,
                                        icon = R.drawable.ic_panorama,
                                        onClick = {
                                            startHelpAndContactActivity(SupportedIntent.PANORAMA_INTRODUCTION)
                                        }
                                    )
                                }
                            }
                        )
                        Spacer(modifier = Modifier.height(40.dp))
                        SectionTitle(text = stringResource(R.string.nutzungshilfe_faq_title))
                        Spacer(modifier = Modifier.height(20.dp))
                        Column(
                            verticalArrangement = Arrangement.spacedBy(20.dp)
                        ) {
                            // Each link resolves its URL from resources here, and ExternalLink
                            // hands that string to onLinkClicked unchanged.
                            ExternalLink(text = R.string.faq_link_tour, url = stringResource(R.string.faq_link_tour_url), onClick = onLinkClicked)
                            ExternalLink(text = R.string.faq_link_offline_karte, url = stringResource(R.string.faq_link_offline_karte_url), onClick = onLinkClicked)
                            ExternalLink(text = R.string.faq_link_orientierung, url = stringResource(R.string.faq_link_orientierung_url), onClick = onLinkClicked)
                            ExternalLink(text = R.string.faq_link_alle_themen, url = stringResource(R.string.faq_link_alle_themen_url), onClick = onLinkClicked)
                        }

                        Spacer(modifier = Modifier.height(40.dp))
                        SectionTitle(text = stringResource(R.string.nutzungshilfe_support_title))
                        Spacer(modifier = Modifier.height(20.dp))
                        Column(
                            verticalArrangement = Arrangement.spacedBy(20.dp),
                        ) {
                            ExternalLink(text = R.string.support_kontakt_link, url = stringResource(R.string.support_kontakt_link_url), onClick = onLinkClicked)
                            val email = stringResource(R.string.imprint_support_email)
                            // The address is sent with a mailto: prefix, so the callback receives
                            // a URI with that scheme rather than bare text.
                            ClickableText(
                                text = email,
                                onClick = { onLinkClicked("mailto:$email") },
                            )
                            val phone = stringResource(R.string.imprint_support_phone)
                            // The phone number likewise gets a tel: prefix before it reaches
                            // onLinkClicked.
                            ClickableText(
                                text = phone,
                                onClick = { onLinkClicked("tel:$phone") },
                            )
                            Text(
                                text = stringResource(R.string.imprint_support_opening_hours),
                                style = AppTypography.getTitle2()
                            )
                        }
                    }
                }
                item {
                    // The trailing space is the navigation-bar padding, given in pixels and
                    // converted by pxToDp, plus a fixed 50 dp. It lets the last entries scroll
                    // clear of the bar, and it updates whenever that State changes.
                    Spacer(Modifier.height(pxToDp(navigationBarPadding.value) + 50.dp))
                }
            }

        )

    }

}

/**
 * Section headings use plain body style with no extra spacing; the caller adds spacers around
 * them.
 */
@Composable
fun SectionTitle(text: String) {
    Text(text = text, style = AppTypography.getBody())
}

/**
 * Text and icon are resource ids resolved inside the tile. For example, "A-B-C" becomes
 * "A-\nB-\nC", text without a hyphen is unchanged, and a trailing hyphen leaves a final empty
 * line.
 */
@Composable
fun TippAndTrick(modifier:Modifier, text:Int, icon:Int, onClick: () -> Unit) {
    // Adds a line break after every hyphen of the text
    val formattedText = stringResource(text).split("-").joinToString ("-\n", "", "")
    // Modifier order matters here. Clipping comes before background and clickable, so the fill and
    // the touch ripple both get the 8 dp rounded corners. fillMaxSize takes the width and row
    // height set by the caller's modifier. Padding comes last, so it sits inside the tappable,
    // coloured area.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(color = AppColors.getColor05())
            .clickable(onClick = onClick)
            .fillMaxSize()
            .padding(horizontal = 4.dp, vertical = 10.dp)
    ) {
        // With a null content description, accessibility services treat the icon as decorative and
        // read the tile text instead.
        Icon(
            painter = androidx.compose.ui.res.painterResource(id = icon),
            contentDescription = null,
            tint = AppColors.getColor01()
        )
        Spacer(modifier = Modifier.height(3.dp))
        Text(
            text = formattedText,
            style = AppTypography.withBlue(AppTypography.getBody()),
            textAlign = TextAlign.Center
        )
    }
}
/**
 * Draws a string as an underlined blue link; a tap anywhere on the text forwards to onClick.
 */
@Composable
fun ClickableText(
    text: String,
    onClick: () -> Unit,
) {
    Text(
        text = text,
        style = AppTypography.withUnderline(AppTypography.withBlue(AppTypography.getTitle2())),
        modifier = Modifier.clickable(onClick = { onClick() }),
    )
}

/**
 * Resolves the label resource and shows it in body style with a 24 dp external-link icon at the
 * end. A tap anywhere on the row passes the given url to onClick exactly as received.
 */
@Composable
fun ExternalLink(text: Int, url: String, onClick: (String) -> Unit){
    TextWithIcon(
        text = stringResource(text),
        style = AppTypography.withBlue(AppTypography.getBody()),
        modifier = Modifier.clickable {
            onClick(url)
        },
        trailingIcon = R.drawable.ic_link_ext,
        iconColor = AppColors.getColor01(),
        iconSize = 24.dp
    )


}
