/*
 * Two row-based text composables sharing one pattern: the row centres its children vertically, and
 * the icon is tinted to match the text unless told otherwise. Text puts a fixed 24 dp icon before
 * the text with no gap. TextWithIcon puts an icon of chosen size after the text, spaced 8 dp.
 */
package app.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A text with an optional leading icon in the text's colour, laid out in a row. */
@Composable
fun Text(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color = style.color,
    @DrawableRes iconResId: Int? = null,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = horizontalArrangement,
    ) {
        // The icon is decorative, with no content description. Its tint follows color, which
        // defaults to the style's colour, so icon and text match.
        if (iconResId != null) {
            Icon(
                painter = painterResource(iconResId),
                contentDescription = null,
                tint = color,
                modifier = Modifier.size(24.dp),
            )
        }
        // Fully qualified to reach the Material 3 Text; an unqualified call would resolve to this
        // file's own Text and recurse.
        androidx.compose.material3.Text(text = text, style = style, color = color)
    }
}

/** A text followed by an optional trailing icon (for example the external-link arrow). */
@Composable
fun TextWithIcon(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    @DrawableRes trailingIcon: Int? = null,
    iconColor: Color = style.color,
    iconSize: Dp = 24.dp,
) {
    // spacedBy puts 8 dp only between the text and the icon, so without an icon no gap is added.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Unlike Text above, the text keeps its style colour, and only the icon takes iconColor.
        androidx.compose.material3.Text(text = text, style = style)
        if (trailingIcon != null) {
            Icon(
                painter = painterResource(trailingIcon),
                contentDescription = null,
                tint = iconColor,
                modifier = Modifier.size(iconSize),
            )
        }
    }
}
