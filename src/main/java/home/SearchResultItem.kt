package home

import ch.admin.swisstopo.app.shared.Layer.MapLayer
import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.net.model.location.Location
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.net.model.search.SearchResultEntry

/**
 * One row of the search result list as the list items show it: a saved place, a searched
 * (offline) place, a remote entry, a tour, a parsed coordinate, a POI category or a layer.
 */
sealed class SearchResultItem {
    data class LocationResult2(val location: Location) : SearchResultItem()
    data class PinLocationResult(val location: Location) : SearchResultItem()
    data class EntryResult(val entry: SearchResultEntry) : SearchResultItem()
    data class FeatureResult(val tour: TourOverview) : SearchResultItem()
    data class CoordinateResult(val coords: Lv95Coordinate) : SearchResultItem()
    data class CategoryResult(val entry: SearchResultEntry) : SearchResultItem()
    data class SectionResult(val layer: MapLayer) : SearchResultItem()
}

/** The list row for a search result: favourites show as saved places, offline places as pins. */
fun SearchResult.toSearchResultItem(): SearchResultItem = when (this) {
    is SearchResult.FavoriteSearchResult -> SearchResultItem.LocationResult2(location)
    is SearchResult.LocalSearchResult -> SearchResultItem.PinLocationResult(location)
    is SearchResult.RemoteSearchResult -> SearchResultItem.EntryResult(entry)
    is SearchResult.TourSearchResult -> SearchResultItem.FeatureResult(tour)
    is SearchResult.CoordSearchResult -> SearchResultItem.CoordinateResult(coords)
    is SearchResult.CategorySearchResult -> SearchResultItem.CategoryResult(entry)
    is SearchResult.LayerSearchResult -> SearchResultItem.SectionResult(layer)
}
