/*
 * Keeps a tour only when its type is in the selected set, under the discipline key. An empty set
 * rejects every tour.
 */
package tours.filter

import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.app.shared.database.TourType

internal class TourTypeFilter(val types: Set<TourType>) : TourFilter {
    override val key: TourFilterKey
        get() = TourFilterKey.DISCIPLINE

    override fun matches(tourOverview: TourOverview): Boolean {
        return types.contains(tourOverview.type)
    }
}
