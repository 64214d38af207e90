/*
 * A closed set of search hit kinds (local, remote, tour, category, favourite, coordinate and
 * layer), each wrapping the data that kind needs, so a when over SearchResult can cover every
 * case.
 */
package home

import app.transport.model.CategoryStyle
import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.net.model.location.Location
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.net.model.search.SearchResultEntry

sealed class SearchResult {
    data class LocalSearchResult(val location: Location) : SearchResult()
    data class RemoteSearchResult(val entry: SearchResultEntry) : SearchResult()
    data class TourSearchResult(val tour: TourOverview) : SearchResult()
    /**
     * Keeps a search entry together with its CategoryStyle.
     */
    data class CategorySearchResult(val entry: SearchResultEntry, val category: CategoryStyle) : SearchResult()
    data class FavoriteSearchResult(val location: Location) : SearchResult()
    data class CoordSearchResult(val coords: Lv95Coordinate) : SearchResult()
    data class LayerSearchResult(val entry: SearchResultEntry, val layer: MapLayer) : SearchResult()
}
