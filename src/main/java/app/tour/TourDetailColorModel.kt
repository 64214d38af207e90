/*
 * Pairs a tour detail with its user color; either may be null.
 */
package app.tour

import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.helpers.UserColor

data class TourDetailColorModel(
    val detail: TourDetail?,
    val color: UserColor?
)
