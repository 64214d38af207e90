/*
 * Wraps a Material 3 RangeSlider so two thumbs pick a sub-range of minValue..maxValue in multiples
 * of step, drawn with a custom thumb image and a thin track. The selection is kept in remembered
 * state as fractions of the full length. While dragging, it is converted back to real values and
 * reported with done = false. On release, both ends are snapped through roundToStep and reported
 * with done = true. The state resets whenever startValue or endValue changes, so a caller that
 * feeds the reported values back in stays in sync.
 */
package app.ui.transit

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import app.extensions.roundToStep
import app.theme.SwisstopoColors
import ch.admin.swisstopo.R
import kotlin.math.roundToInt

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiscreteRangeSlider(
    modifier: Modifier = Modifier,
    color: Color,
    minValue: Float,
    maxValue: Float,
    step: Float,
    startValue: Float = minValue,
    endValue: Float = maxValue,
    onRangeChanged: (done: Boolean, start: Float, end: Float) -> Unit,
) {
    val min = minValue; val max = maxValue; val start = startValue; val end = endValue; val onSliderValueChanged = onRangeChanged
    val length = max - min
    // Material counts only the interior ticks, so min 0, max 10 and step 2 give 10 / 2 - 1 = 4 and
    // the thumbs stop at 0, 2, 4, 6, 8 and 10.
    val stepCount = ((length / step).roundToInt()) - 1

    // Range is kept normalized to 0..1
    var range by remember(start, end) {
        mutableStateOf(((start - min) / length)..((end - min) / length))
    }
    val stepFraction = step / length

    val sliderColors = SliderDefaults.colors(
        thumbColor = color,
        activeTrackColor = color,
        activeTickColor = Color.Transparent,
        inactiveTrackColor = SwisstopoColors.color15,
        inactiveTickColor = Color.Transparent,
    )

    // Each thumb is clamped against the other thumb's current position, not its new one: with
    // stepFraction 0.2 and the end at 0.6, a start dragged to 0.7 stays at 0.4.
    val onChange = remember(start, end, stepFraction, length, min, onSliderValueChanged) {
        { newRange: ClosedFloatingPointRange<Float> ->
            // Keep at least one step between the two thumbs
            range = newRange.start.coerceIn(0f, range.endInclusive - stepFraction)..newRange.endInclusive.coerceIn(
                range.start + stepFraction,
                1f,
            )
            onSliderValueChanged(false, min + (range.start * length), min + (range.endInclusive * length))
        }
    }

    // Converts the range back to real units, snaps both ends with roundToStep and normalizes them
    // again, so the drawn thumbs match the values reported on release.
    val onValueChangeFinished = remember(start, end, length, min, step, onSliderValueChanged) {
        {
            val newStart = min + (range.start * length)
            val newEnd = min + (range.endInclusive * length)
            val start = newStart.roundToStep(step)
            val end = newEnd.roundToStep(step)
            val newRange = ((start - min) / length)..((end - min) / length)
            range = newRange
            onSliderValueChanged(true, start, end)
        }
    }

    RangeSlider(
        value = range,
        onValueChange = onChange,
        modifier = modifier,
        onValueChangeFinished = onValueChangeFinished,
        colors = sliderColors,
        steps = stepCount,
        startThumb = { SliderThumb() },
        endThumb = { SliderThumb() },
        track = { sliderState ->
            SliderDefaults.Track(
                rangeSliderState = sliderState,
                modifier = Modifier.height(4.dp),
                colors = sliderColors,
                drawStopIndicator = null,
                thumbTrackGapSize = 0.dp,
            )
        },
    )
}

@Composable
private fun SliderThumb() {
    Image(
        painter = painterResource(R.drawable.ic_range_slider),
        contentDescription = null,
    )
}

@Preview
@Composable
internal fun SliderThumbPreview() {
    SliderThumb()
}
