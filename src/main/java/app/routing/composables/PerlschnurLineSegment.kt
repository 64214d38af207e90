/*
 * Draws one 2dp line segment on a Canvas sized by the caller's modifier, starting at the top left
 * corner; either dotted flag switches both the stroke pattern and the color.
 */
package app.routing.composables

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import app.theme.SwisstopoColors

/**
 * Draws a line segment starting at the top left corner.
 * The line runs vertically, or horizontally if [reverse] is set.
 */
@Composable
fun PerlschnurLineSegment(
    modifier: Modifier = Modifier,
    dottedStart: Boolean,
    dottedEnd: Boolean,
    color: Color,
    reverse: Boolean = false,
) {
    Canvas(
        modifier = modifier,
    ) {
        // Either flag dashes the whole segment, not just one end; dashes and gaps are each 4dp, so
        // at density 2 that is 8px on, 8px off.
        val pathEffect = if (dottedStart || dottedEnd) {
            val dash = 4.dp.toPx()
            PathEffect.dashPathEffect(floatArrayOf(dash, dash), 0f)
        } else {
            null
        }
        // Dashed segments ignore the passed color and use Color07 instead.
        val lineColor = if (dottedStart || dottedEnd) {
            SwisstopoColors.Color07
        } else {
            color
        }
        // With reverse the end is (width, 0), along the top edge; otherwise (0, height), down the
        // left edge, and butt caps stop the stroke exactly there.
        drawLine(
            color = lineColor,
            start = Offset(0f, 0f),
            end = Offset(
                if (reverse) size.width else 0f,
                if (reverse) 0f else size.height,
            ),
            strokeWidth = 2.dp.toPx(),
            cap = StrokeCap.Butt,
            pathEffect = pathEffect,
        )
    }
}
