package app.publictransport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.theme.withBold

@Composable
fun PriratecFooter(emphasized: Boolean = true, color: Color = Color.LightGray) {
    val uriHandler = LocalUriHandler.current
    val priratecTerm = stringResource(R.string.priratec_term)
    // The resource must contain a "/", or index 1 below throws; anything after a second "/" is
    // dropped, so "A / B / C" yields source "A" and information "B".
    val sourcePTText = stringResource(R.string.source_public_transportation_data_information).split("/")
    val sourcePT = sourcePTText[0].trim()
    val informationPT = sourcePTText[1].trim()
    // The source line must contain the Priratec term, or ptParts[1] throws. Any text after a second
    // occurrence of the term is dropped.
    val ptParts = sourcePT.split(priratecTerm)
    val copyrightUrl = stringResource(R.string.priratec_copyright_link)

    // Only the source line follows emphasized; the information text on the right is always bold.
    val priratecTermTextStyle = if (emphasized) SwisstopoTypography.getSmall().withBold()
    else SwisstopoTypography.getSmall()
    val annotatedString = buildAnnotatedString {
        withStyle(priratecTermTextStyle.toSpanStyle()) {
            append(ptParts[0])
            // priratec term
            withStyle(SpanStyle(color = SwisstopoColors.getColor01())) {
                // The annotation spans exactly the appended term, so its range matches the term's
                // character offsets in the final string.
                pushStringAnnotation(
                    tag = "url",
                    annotation = copyrightUrl
                )
                append(priratecTerm)
                pop()
            }
            // Appended inside the outer style but after the colour span closes, so the trailing
            // text keeps the base colour.
            append(ptParts[1])
        }
    }

    // The shadow is 6 dp only when emphasized, so a non-emphasized footer sits flat against its
    // background.
    Surface(
        modifier = Modifier
            .height(64.dp)
            .fillMaxWidth(),
        color = color,
        shadowElevation = if (emphasized) 6.dp else 0.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 15.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // getStringAnnotations(offset, offset) returns only annotations whose range covers the
            // tapped character, so a tap outside the term finds nothing and does nothing.
            ClickableText(
                text = annotatedString,
                onClick = { offset ->
                    annotatedString.getStringAnnotations(offset, offset)
                        .firstOrNull()?.let { annotation ->
                            // If the user clicks on the Priratec term, open the copyright url
                            uriHandler.openUri(annotation.item)
                        }
                })

            // Capped at two lines and ellipsized, so long translations cannot push the
            // fixed-height bar out of shape.
            Text(
                text = informationPT,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = SwisstopoTypography.getSmall().withBold()
            )
        }
    }
}
