package app.endless

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

/**
 * insert into your composable to be run when the end of the list is reached, so new content can be loaded
 *
 * content is loaded roughly [threshold] number of items before the end of the provided list is reached, allowing new content to be made available before the user reaches the end
 *
 * a callback to [onLoadMore] is invoked with [Boolean] indicating whether the list currently contains no items
 *
 * @param listState The [LazyListState] of the list whose bottom is being monitored
 * @param threshold The number of items remaining at which point additional content should be loaded
 * @param onLoadMore The callback to be invoked when additional content is needed
 */
@Composable
fun EndlessLoadingHandler(
    listState: LazyListState,
    threshold: Int = 1,
    onLoadMore: (Boolean) -> Unit
) {
    // derivedStateOf makes this recompose only when the item count changes, not on every scroll
    // frame.
    val itemCount by remember { derivedStateOf { countItems(listState) } }
    val atListEnd by remember { derivedStateOf { isAtListEnd(listState, threshold) } }

    // Keyed on both values, so a load fires again when new items arrive while the end is still
    // within the threshold. Staying at the end with an unchanged count does not repeat it.
    LaunchedEffect(itemCount, atListEnd) {
        if (atListEnd) {
            onLoadMore(itemCount == 0)
        }
    }
}

private fun countItems(listState: LazyListState) =
    listState.layoutInfo.totalItemsCount

/**
 * With 20 items and a threshold of 1, a last visible index of 18 gives 19 >= 19, which triggers a
 * load. An empty list gives 1 >= -1, so it always triggers, with true passed on.
 */
private fun isAtListEnd(listState: LazyListState, threshold: Int) =
    listState.layoutInfo.run {
        val total = totalItemsCount
        val visible = visibleItemsInfo
        (visible.lastOrNull()?.index ?: 0) + 1 >= total - threshold
    }
