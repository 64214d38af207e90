/*
 * Shows a titled block of body text that collapses to a set number of lines, with a chevron toggle
 * that appears only once the text is known not to fit. Two pieces of remembered state drive it:
 * expanded is flipped by the chevron, and overflowing is set from the text layout callback. On
 * each layout, the body text reports whether lines were cut. That report decides whether the
 * chevron is shown, and the chevron in turn lifts or restores the line cap.
 */
package poi.compose

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import app.theme.withBold

@Composable
fun ExpandableDescription(
    title: String,
    text: String,
    titleStyle: TextStyle = SwisstopoTypography.small.withBold(),
    textStyle: TextStyle = SwisstopoTypography.title2,
    maxLines: Int = 3,
) {
    // Survives recomposition but starts collapsed each time the composable enters the composition.
    var expanded by remember { mutableStateOf(false) }
    // Stays false until the first text layout reports, so the chevron is absent on the very first
    // frame.
    var overflowing by remember { mutableStateOf(false) }

    Column {
        HorizontalDivider(
            modifier = Modifier.padding(top = 10.dp),
            color = SwisstopoColors.divider,
        )
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(
                title,
                modifier = Modifier.padding(vertical = 10.dp).weight(1f),
                style = titleStyle,
            )
            // Text that fits within maxLines never gets a chevron, so it cannot be toggled at all.
            if (overflowing) {
                // Rotates the down chevron to point up while expanded, animating between 0 and 180
                // degrees.
                val angle by animateFloatAsState(targetValue = if (expanded) 180f else 0f)
                // Clip comes before clickable so the ripple is circular. Padding comes after
                // clickable, so the 10dp around the icon is part of the tap area.
                Icon(
                    painterResource(id = R.drawable.ic_chevron_down),
                    contentDescription = null,
                    modifier = Modifier
                        .clip(CircleShape)
                        .clickable(onClick = { expanded = !expanded })
                        .padding(10.dp)
                        .rotate(angle),
                    tint = SwisstopoColors.color01,
                )
            }
        }
        // Example with maxLines 3 and a five-line text: collapsed, three lines show with an
        // ellipsis and overflowing turns true. When expanded, all five lines show, and the
        // callback no longer writes, so the chevron stays available to collapse again.
        Text(
            text,
            modifier = Modifier.animateContentSize(),
            overflow = TextOverflow.Ellipsis,
            // Cap the maximum number of lines before overflow
            maxLines = if (expanded) Int.MAX_VALUE else maxLines,
            style = textStyle,
            onTextLayout = { result: TextLayoutResult ->
                // We have hidden lines if we were not expanded and we now know the text layout
                if (!expanded) overflowing = result.hasVisualOverflow
            },
        )
    }
}
