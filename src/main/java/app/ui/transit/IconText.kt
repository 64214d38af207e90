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
 * A line of text with an icon in front of it. The icon is given as [icon] or [iconRes] (callers
 * use either name); text and icon take [color], or the style's colour when none is given; [iconTint]
 * sets the icon's colour alone.
 */
@Composable
fun IconText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = SwisstopoTypography.body,
    @DrawableRes icon: Int? = null,
    @DrawableRes iconRes: Int? = null,
    iconSize: Dp = 24.dp,
    color: Color = Color.Unspecified,
    iconTint: Color = Color.Unspecified,
    maxLines: Int = 1,
) {
    val contentColor = if (color != Color.Unspecified) color else style.color
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        (icon ?: iconRes)?.let { res ->
            Icon(
                painter = painterResource(res),
                contentDescription = null,
                tint = when {
                    iconTint != Color.Unspecified -> iconTint
                    contentColor != Color.Unspecified -> contentColor
                    else -> Color.Black
                },
                modifier = Modifier.size(iconSize),
            )
        }
        Text(
            text = text,
            style = style,
            color = contentColor,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
