/*
 * Lays out a button label as a row, picking the icon and text colours from the enabled flag before
 * drawing.
 */
package app.ui.transit

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.SwisstopoTypography

/**
 * Content of the buttons: an optional icon followed by the text. Enabled, the icon takes [color]
 * and the text [textColor] (or [color] when none is given); disabled, both take [disabledColor].
 */
@Composable
fun TextWithIcon(
    text: String,
    style: TextStyle = SwisstopoTypography.button,
    textColor: Color? = null,
    enabled: Boolean = true,
    @DrawableRes icon: Int? = null,
    iconSize: Dp = 24.dp,
    color: Color,
    disabledColor: Color,
    maxLines: Int = 1,
) {
    val iconTint = if (enabled) color else disabledColor
    // The elvis binds inside the enabled branch: enabled with textColor null gives color, while
    // disabled gives disabledColor even when textColor is set.
    val contentTextColor = if (enabled) textColor ?: color else disabledColor
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Without an icon the row holds the text alone, and spacedBy adds its 8 dp gap only
        // between children, so the text starts at the row's edge.
        if (icon != null) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                tint = iconTint,
                modifier = Modifier.size(iconSize),
            )
        }
        // Text beyond maxLines, one by default, is cut with an ellipsis.
        Text(
            text = text,
            style = style,
            color = contentTextColor,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
