/*
 * Writes a tapped index into shared selection state, but only when built enabled. Otherwise calls
 * are ignored.
 */
package routing.publictransport

import androidx.compose.runtime.MutableIntState

internal class SelectionCallback(
    private val enabled: Boolean,
    private val selectedIndex: MutableIntState,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        if (enabled) {
            selectedIndex.intValue = index
        }
    }
}
