package app.ui.transit

import androidx.compose.runtime.Composable
import y0.b1_2

/**
 * Thumbs of the discrete range slider.
 */
object DiscreteRangeSliderSingletons {
    /**
     * Both thumbs ignore their argument and draw the same SliderThumbPreview.
     */
    @JvmField
    val startThumb: @Composable (b1_2) -> Unit = {
        SliderThumbPreview()
    }

    /**
     * This is identical to startThumb, so both ends of the range look the same.
     */
    @JvmField
    val endThumb: @Composable (b1_2) -> Unit = {
        SliderThumbPreview()
    }
}
