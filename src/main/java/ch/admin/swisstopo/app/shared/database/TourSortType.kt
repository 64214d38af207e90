/*
 * Lists the five keys a TourSorting can order tours by.
 */
package ch.admin.swisstopo.app.shared.database

enum class TourSortType {
    DURATION,
    DISTANCE,
    ALPHABETIC,
    LAST_MODIFIED,
    LAST_CREATED
}
