/*
 * Pairs a TourSortOrder with a TourSortType; both are enums, which serialize, so the whole value
 * does.
 */
package ch.admin.swisstopo.app.shared.database

import java.io.Serializable

data class TourSorting(
    val order: TourSortOrder,
    val type: TourSortType
) : Serializable
