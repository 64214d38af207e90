/*
 * Search results near a location, with a flag for viewport proximity.
 */
package app.transport.model

import ch.admin.swisstopo.net.model.search.SearchResultEntry

data class ClosePoiResultOverview(
    val results: List<SearchResultEntry>,
    val isLocationNearViewPort: Boolean,
)
