package app.extensions

import ch.admin.swisstopo.app.shared.database.TourSortOrder
import ch.admin.swisstopo.app.shared.database.TourSorting

/**
 * Toggles the sort order of this TourSorting between ASCENDING and DESCENDING.
 *
 * @return A new TourSorting with the opposite sort order
 */
fun TourSorting.flipSortOrder(): TourSorting =
    TourSorting(
        order = order.toggleSortOrder(),
        type = this.type
    )

/**
 * Toggles between ASCENDING and DESCENDING sort orders.
 */
fun TourSortOrder.toggleSortOrder(): TourSortOrder =
    when (this) {
        // Every order other than ASCENDING maps to ASCENDING.
        TourSortOrder.ASCENDING -> TourSortOrder.DESCENDING
        else -> TourSortOrder.ASCENDING
    }
