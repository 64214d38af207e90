/*
 * Supplies the start and end thumb lambdas for a range slider; each ignores its RangeSliderState
 * and draws the same SliderThumbPreview, so both thumbs look identical.
 */
package app.ui.transit

import androidx.compose.runtime.Composable
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.RangeSliderState

/**
 * Thumbs of the discrete range slider.
 */
@OptIn(ExperimentalMaterial3Api::class)
object DiscreteRangeSliderSingletons {
    /**
     * JvmField exposes the lambda as a plain static field with no getter.
     */
    @JvmField
    val startThumb: @Composable (RangeSliderState) -> Unit = {
        SliderThumbPreview()
    }

    @JvmField
    val endThumb: @Composable (RangeSliderState) -> Unit = {
        SliderThumbPreview()
    }
}
