package routing.publictransport

import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import home.SearchResult
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers

/**
 * Point of a picked search result in LV95; results that carry no point (tours, layers) give null.
 * A remote entry's coordinate is WGS84 and is converted.
 */
internal fun SearchResult.getCoordinate(): Lv95Coordinate? = when (this) {
    is SearchResult.CoordSearchResult -> coords
    is SearchResult.LocalSearchResult -> location.coordinate
    is SearchResult.FavoriteSearchResult -> location.coordinate
    is SearchResult.RemoteSearchResult -> entry.coordinate?.let {
        Lv95Coordinate.fromCoord(Coord(CoordinateSystemIdentifiers.EPSG4326(), it.longitude, it.latitude, 0.0))
    }
    is SearchResult.CategorySearchResult -> entry.coordinate?.let {
        Lv95Coordinate.fromCoord(Coord(CoordinateSystemIdentifiers.EPSG4326(), it.longitude, it.latitude, 0.0))
    }
    is SearchResult.TourSearchResult, is SearchResult.LayerSearchResult -> null
}

/**
 * Label of a picked search result: its title, else its subtitle.
 */
internal fun SearchResult.getLabelText(): String? = when (this) {
    is SearchResult.LocalSearchResult -> location.label?.let { it.title ?: it.subtitle }
    is SearchResult.FavoriteSearchResult -> location.label?.let { it.title ?: it.subtitle }
    is SearchResult.RemoteSearchResult -> entry.title ?: entry.subtitle
    is SearchResult.CategorySearchResult -> entry.title ?: entry.subtitle
    is SearchResult.TourSearchResult -> tour.title
    is SearchResult.CoordSearchResult, is SearchResult.LayerSearchResult -> null
}
