/*
 * Defines a single predicate deciding whether one tour overview passes.
 */
package tours.filter

import ch.admin.swisstopo.app.shared.database.TourOverview

interface TourFilter {
    val key: TourFilterKey
    fun matches(tourOverview: TourOverview): Boolean
}
