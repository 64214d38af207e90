/*
 * Draws one row of the connection list, either a loading row or an animated connection card. The
 * row reads shared Compose state, so each change to it recomposes the row. The selected state is
 * read from one index holder, and clicks are written into a separate one.
 */
package routing.publictransport

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.tour.sections.PublicTransportConnectionViewState

internal class RoutingListItemContent(
    private val connections: List<PublicTransportConnectionViewState>,
    private val selectedIndex: MutableIntState,
    private val visibleConnections: State<List<Any?>>,
    private val allConnections: State<List<Any?>>,
    private val onConnectionClick: (Int) -> Unit,
    private val selectionIndex: MutableIntState,
) {
    @Composable
    fun renderListItem(scope: LazyItemScope, index: Int) {
        // This is read before the loading check, so connections must have an entry at this index
        // even when the loading row is shown.
        val connection = connections[index]
        // Only the row whose index equals the shared selectedIndex is drawn as selected.
        val selected = index == selectedIndex.intValue
        // Show a loading row at the top while the visible list lags behind the full list
        if (index == 0 && visibleConnections.value.firstOrNull() != allConnections.value.firstOrNull()) {
            LoadingWidgetRecompose()
        } else {
            // animateItem is only reachable inside LazyItemScope, so the scope is entered
            // explicitly. Items fade in and out over 300 ms.
            val itemModifier = with(scope) {
                Modifier.animateItem(
                    fadeInSpec = tween(300),
                    fadeOutSpec = tween(300),
                )
            }
            Box(
                itemModifier,
                contentAlignment = Alignment.Center,
            ) {
                // The callback is rebuilt only when selected changes. Because the flag becomes its
                // enabled switch, only the selected card's callback writes to selectionIndex, and
                // every other card's callback does nothing.
                val selectionCallback = remember(selected) { SelectionCallback(selected, selectionIndex) }
                ConnectionCardRecompose(connection, onConnectionClick, selected, selectionCallback)
            }
        }
    }
}
