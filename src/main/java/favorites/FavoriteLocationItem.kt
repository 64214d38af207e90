/*
 * List row wrapping one stored location, keyed by its id.
 */
package favorites

import ch.admin.swisstopo.app.shared.database.Location

data class FavoriteLocationItem(val location: Location) : FavoriteItem(location.id)
