/*
 * Gives the direction part of a TourSorting, with two values.
 */
package ch.admin.swisstopo.app.shared.database

enum class TourSortOrder {
    ASCENDING,
    DESCENDING;
}
