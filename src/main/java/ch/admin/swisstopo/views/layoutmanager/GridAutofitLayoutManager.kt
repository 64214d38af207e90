/*
 * Sets the span count of a RecyclerView grid from a fixed column width. The superclass starts with
 * one span, and onLayoutChildren recomputes the count whenever the column width changed or the
 * view size differs from the last pass. applyColumnWidth only marks the count stale, so a new
 * width takes effect at the next layout pass.
 */
package ch.admin.swisstopo.views.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * [GridLayoutManager] that derives its span count from a fixed column width and recalculates it when the size changes.
 */
class GridAutofitLayoutManager(
    context: Context,
    columnWidth: Int,
    orientation: Int = LinearLayoutManager.VERTICAL,
    reverseLayout: Boolean = false,
) : GridLayoutManager(context, 1, orientation, reverseLayout) {

    private var columnWidth: Int = 0
    private var lastWidth: Int = 0
    private var lastHeight: Int = 0
    private var needsSpanUpdate: Boolean = false

    init {
        applyColumnWidth(columnWidth)
        needsSpanUpdate = true
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        val width = width
        val height = height
        // An unmeasured view, with a zero size, skips the recalculation and keeps the previous
        // span count.
        if (columnWidth > 0 && width > 0 && height > 0) {
            if (needsSpanUpdate || lastWidth != width || lastHeight != height) {
                val availableSpan = if (orientation == VERTICAL) {
                    width - paddingRight - paddingLeft
                } else {
                    height - paddingTop - paddingBottom
                }
                // Integer division floors. A 1080 px list with 16 px padding on each side and 300
                // px columns gives 1048 / 300 = 3 spans. The max keeps one span when a column is
                // wider than the space.
                val optimalSpanCount = max(1, availableSpan / columnWidth)
                spanCount = optimalSpanCount
                needsSpanUpdate = false
            }
        }
        lastWidth = width
        lastHeight = height
        super.onLayoutChildren(recycler, state)
    }

    fun applyColumnWidth(newColumnWidth: Int) {
        // Non-positive or unchanged widths are ignored.
        val changes = newColumnWidth > 0 && newColumnWidth != columnWidth
        if (changes) {
            columnWidth = newColumnWidth
            needsSpanUpdate = true
        }
    }
}
