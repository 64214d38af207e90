/*
 * Provides building blocks for help screens: title, subtitle, paragraph and an image-with-text
 * row. Each one draws a full-width or row element with its own typography, then a vertical spacer.
 * Because the spacer is emitted after the content, these blocks can simply be stacked in a column
 * to get consistent gaps between entries.
 */
package app.helpcontact

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography

@Composable
internal fun HelpParagraph(text: String) {
    Text(
        text = text,
        style = SwisstopoTypography.title2,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(modifier = Modifier.height(20.dp))
}

/**
 * The gap here is 10 dp, half the 20 dp used by the title and paragraph, so a subtitle sits closer
 * to the text that follows it.
 */
@Composable
internal fun HelpSubtitle(text: String) {
    Text(
        text = text,
        style = SwisstopoTypography.body,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(modifier = Modifier.height(10.dp))
}

@Composable
internal fun HelpTitle(text: String) {
    Text(
        text = text,
        style = SwisstopoTypography.heading,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(modifier = Modifier.height(20.dp))
}

/**
 * The image comes from a drawable resource id. The text is tinted with the theme's color10 and
 * uses the same title2 style as HelpParagraph.
 */
@Composable
fun HelpWithColoredImage(
    text: String,
    @DrawableRes image: Int,
) {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // With no content description, the image is treated as decorative and accessibility
        // services skip it. The 4 dp top padding nudges the image down against the top-aligned
        // text, and the 10 dp end padding separates the two.
        Image(
            painter = painterResource(id = image),
            contentDescription = null,
            modifier = Modifier
                .padding(
                    top = 4.dp,
                    end = 10.dp,
                ),
        )
        Text(
            text = text,
            style = SwisstopoTypography.title2,
            color = SwisstopoColors.color10,
        )
    }
    // This spacer sits outside the Row, so it adds 20 dp below the whole image-and-text line.
    Spacer(modifier = Modifier.height(20.dp))
}
