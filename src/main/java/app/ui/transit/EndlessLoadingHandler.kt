/*
 * Watches a lazy list's visible window and calls onLoadMore when either end is reached while
 * hasMore is true. One derived state tracks the item count, and another sorts the window into
 * idle, top or near the bottom. The effect restarts when either one changes, so newly added items
 * with the same end still visible trigger another call.
 */
package app.ui.transit

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
fun EndlessLoadingHandler(
    listState: LazyListState,
    threshold: Int = 1,
    hasMore: State<Boolean> = remember { mutableStateOf(true) },
    onLoadMore: (isLoadingBefore: Boolean) -> Unit,
) {
    val itemCount by remember { derivedStateOf { listState.layoutInfo.totalItemsCount } }

    val loadState by remember {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val totalCount = layoutInfo.totalItemsCount
            val lastVisibleItemIndex = (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) + 1
            val firstVisibleItemIndex = layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0
            when {
                // This check runs first, so a list that shows both ends, or an empty list, reports
                // LOAD_BEFORE.
                firstVisibleItemIndex == 0 && hasMore.value -> LoadState.LOAD_BEFORE
                // The index is made one-based: with 20 items and threshold 1, a last visible index
                // of 18 gives 19 >= 19.
                lastVisibleItemIndex >= totalCount - threshold && hasMore.value -> LoadState.LOAD_AFTER
                else -> LoadState.IDLE
            }
        }
    }

    LaunchedEffect(itemCount, loadState) {
        if (loadState != LoadState.IDLE) {
            onLoadMore(loadState != LoadState.LOAD_AFTER)
        }
    }
}

/**
 * Which end of the list, if any, asks for more items.
 */
private enum class LoadState {
    IDLE,
    LOAD_BEFORE,
    LOAD_AFTER,
}
