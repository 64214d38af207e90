/*
 * Renders a horizontally scrolling row of filter chips from observed state, spaced ten dp apart,
 * and forwards each chip's tap to that card's own click handler.
 */
package tours

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import tours.filter.Tag

@Composable
fun FilterAndTagsCardRow(
    tags: State<List<TagAndFilterCard>>
) {
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        val items = tags.value
        items(
            items = items,
            key = { tagKey(it) }
        ) { item ->
            Tag(
                tag = item.label,
                selected = item.isSelected,
                showClose = item.showX,
                enabled = item.isEnabled,
                iconRes = item.leadingIcon,
            ) {
                item.onClick()
            }
        }
    }
}

/**
 * The key joins icon and label with an underscore; LazyRow requires unique keys, so no two cards
 * may share both.
 */
private fun tagKey(item: TagAndFilterCard) =
    "${item.leadingIcon}_${item.label}"
