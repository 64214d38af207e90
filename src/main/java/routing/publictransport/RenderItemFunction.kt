/*
 * Draws one lazy list row by casting the indexed item to SearchResult and rendering it with the
 * fragment's SearchResultItem, wired to a PushSelectionAction built for that result and location.
 */
package routing.publictransport

import android.location.Location
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import home.SearchResult

class RenderItemFunction(
    private val items: List<Any?>,
    private val fragment: RoutingSelectionBottomSheetFragment,
    private val location: Location?
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    fun renderItem(i: Int) {
        // Every item must be a SearchResult, because any other type fails this cast.
        val searchResult = items.get(i) as SearchResult
        // Reuse the same action while location, result and fragment are unchanged
        val action = remember(location, searchResult, fragment) {
            PushSelectionAction(location, searchResult, fragment)
        }
        fragment.SearchResultItem(
            searchResult,
            action
        )
    }

    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, i: Int) {
        renderItem(i)
    }
}
