package app.ui.transit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.extensions.parseColor
import app.extensions.pxToDp
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.util.spToPx

/**
 * A composable for public transport line cards.
 * An instance of this card has a specific background, border and content color,
 * a colored rectangle enclosing some text. Optionally, an icon can be added to the card,
 * in which case it is placed on the left side, sized to the font size of the text style.
 * Optionally, a subtitle can be added on a background with the color 11 of SwissTopo colors.
 */
@Composable
fun PublicTransportLineCard(
    line: String,
    backgroundHex: String,
    contentHex: String,
    borderColor: Color,
    iconRes: Int?,
    textStyle: TextStyle = SwisstopoTypography.getBody(),
    subtitle: String? = null,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The background shape uses 7dp radii, one less than the 8dp border, because padding(1.dp)
        // insets the fill by 1dp. Its corners then follow the inside of the border.
        var borderShape = RoundedCornerShape(8.dp)
        // With a subtitle, the card's right corners stay square so it joins the subtitle, which
        // rounds only its right corners.
        if (subtitle != null)
            borderShape = RoundedCornerShape(topStart = 8.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 8.dp)
        var backgroundShape = RoundedCornerShape(7.dp)
        if (subtitle != null)
            backgroundShape = RoundedCornerShape(topStart = 7.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 7.dp)
        // Main card
        Row(
            modifier = Modifier
                .border(width = 2.dp, color = borderColor, shape = borderShape).padding(1.dp)
                .background(Color(backgroundHex.parseColor()), backgroundShape)
                .padding(start = 4.dp, end = 7.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon side is the text style's font size, converted to pixels, truncated to an
            // integer, then turned back to dp. This keeps the icon about as tall as the line text.
            if (iconRes != null)
                Icon(
                    painter = painterResource(id = iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(textStyle.fontSize.value.spToPx().toInt().pxToDp),
                    tint = Color(contentHex.parseColor()),
                )
            // The extra 3dp start padding is added only when there is no icon.
            Text(
                text = line,
                modifier = Modifier.padding(start = if (iconRes == null) 3.dp else 0.dp),
                color = Color(contentHex.parseColor()),
                style = textStyle,
            )
        }
        // Subtitle
        if (subtitle != null) {
            // clip comes before background so the grey fill takes the rounded shape. One line with
            // ellipsis keeps long subtitles from growing the row's height.
            Text(
                text = subtitle,
                modifier = Modifier.clip(RoundedCornerShape(topStart = 0.dp, topEnd = 8.dp, bottomEnd = 8.dp, bottomStart = 0.dp))
                    .background(SwisstopoColors.getColor11())
                    .padding(start = 8.dp, top = 3.dp, end = 10.dp, bottom = 3.dp),
                style = textStyle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
