/*
 * Adds a modifier that reports an element's height after layout, calling back only when the height
 * differs from the last value reported. composed gives each element its own remembered state.
 */
package measure

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

// Reports the laid-out height in pixels to the callback whenever it changes.
public fun Modifier.measureHeight(callback: (Int) -> Unit): Modifier = composed {
    this.measureHeightInner(callback)
}

@Composable
private fun Modifier.measureHeightInner(callback: (Int) -> Unit): Modifier {
    // Starts at 0, so an element first laid out at height 0 never triggers the callback.
    val height: MutableState<Int> = remember { mutableStateOf(0) }
    return this
        .onGloballyPositioned {
            onHeightMeasured(callback, height, it)
        }
}

private var MutableState<Int>.height: Int
    get() {
        return value
    }
    set(value) { this.value = value }

private fun onHeightMeasured(
    callback: (Int) -> Unit,
    height: MutableState<Int>,
    coordinates: LayoutCoordinates,
) {
    val coords = coordinates.size.height
    // Positioning callbacks also fire on moves without a resize. This check filters those out, so
    // heights 0, 120, 120 produce a single callback with 120.
    if (coords != height.height) {
        height.height = coords
        callback(height.height)
    }
}
