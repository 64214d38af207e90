/*
 * Renders a tappable link row whose text is cut with an ellipsis after maxLines. A trailing 16 dp
 * icon sits 4 dp from the text and takes the text colour unless iconTint is given.
 */
package app.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * A tappable text link with an optional trailing icon (e.g. "external link").
 */
@Composable
fun WebLinkText(
    text: String,
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int? = null,
    textStyle: TextStyle = TextStyle.Default,
    color: Color = Color.Unspecified,
    iconTint: Color = color,
    maxLines: Int = 1,
    contentPadding: PaddingValues = PaddingValues(vertical = 10.dp),
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the touch area includes contentPadding, which is 10 dp
    // above and below by default.
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(contentPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With Color.Unspecified the colour falls back to textStyle's colour or, failing that, the
        // current content colour.
        Text(
            text = text,
            style = textStyle,
            color = color,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
        )
        // The icon has no content description, so the link is announced by its text alone.
        if (icon != null) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 4.dp)
                    .size(16.dp),
                tint = iconTint,
            )
        }
    }
}
