/*
 * Tour list entry wrapping a TourOverview and reusing its id.
 */
package app.tours.items

import ch.admin.swisstopo.app.shared.database.TourOverview

data class TourOverviewItem(val tour: TourOverview, val isSelected: Boolean?) : TourListItem(tour.id)
