/*
 * Draws a route label and a destination side by side inside a row. The route name sits in a box at
 * least 80 dp wide with rounded start corners. The destination fills the remaining width with
 * rounded end corners and is cut to one ellipsized line. Nullable colour strings are parsed into
 * colours, and null values fall back to defaults.
 */
package ui.departure

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.format.parseColor

@Composable
fun RowScope.DefaultLineNumberAndName(
    routeName: String,
    destinationName: String,
    lineNumberTextStyle: TextStyle,
    lineDestinationTextStyle: TextStyle,
    lineNumberColor: String? = null,
    destinationColor: String? = null,
    borderColor : Color = Color.Transparent,
    centered: Boolean = true,
) {
    // A null colour string leaves the text colour unspecified, so the text style or theme decides
    // it.
    val lineNumberTextColor = lineNumberColor?.parseColor() ?: Color.Unspecified

    // Line name box
    val destinationBackground = destinationColor?.parseColor() ?: Color.Transparent
    // Only the start corners are rounded here. The destination text rounds the end corners, so the
    // two halves join as one pill.
    val shape = RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp)
    val border = Modifier.border(width = 2.dp, color = borderColor,shape=shape)
    val background = Modifier.defaultMinSize(minWidth = 80.dp).background(
        color = destinationBackground,
        shape = shape
    )
    // The outline is drawn only when the box has no fill. For example, a null destinationColor
    // gives a transparent box outlined in borderColor, while a filled box gets no outline.
    val lineModifier = if (destinationBackground == Color.Transparent) {
        background.then(border)
    } else {
        background
    }
    // The destination text below gets weight 1f, so this label keeps its own width and the
    // destination takes the rest of the row.
    Text(
        text = routeName,
        modifier = lineModifier
            .padding(vertical = 5.dp, horizontal = 10.dp),
        color = lineNumberTextColor,
        textAlign = if (centered) TextAlign.Center else TextAlign.Start,
        style = lineNumberTextStyle
    )



    // Destination text
    Text(
        text = destinationName,
        modifier = Modifier
            .weight(1f)
            .fillMaxWidth()
            .background(
                color = borderColor,
                shape = RoundedCornerShape(topEnd = 4.dp, bottomEnd = 4.dp)
            )
            .padding(vertical = 5.dp, horizontal = 10.dp),
        style = lineDestinationTextStyle,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )

}
