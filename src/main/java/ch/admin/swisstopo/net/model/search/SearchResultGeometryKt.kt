/*
 * Computes an EPSG:4326 bounding box for a search-result geometry. collectCoords flattens every
 * geometry variant's nested coordinate arrays into one list of Coord, recursing into geometry
 * collections, and boundingBox then scans that list for the smallest and largest x and y.
 * Positions with fewer than two numbers are dropped, so a geometry with no usable position gives
 * null rather than a degenerate rectangle.
 */
package ch.admin.swisstopo.net.model.search

import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

/**
 * Appends to the caller's list instead of returning one, so recursion over collections fills a
 * single list; each position is read as [x, y], any further entries such as altitude are ignored
 * and z is set to 0.0.
 */
private fun collectCoords(geometry: SearchResultGeometry, allCoords: MutableList<Coord>) {
    when (geometry) {
        is SearchResultGeometry.Point -> {
            // A Point with fewer than two values adds nothing, which can leave the list empty.
            if (geometry.coordinates.size >= 2) allCoords.add(
                Coord(CoordinateSystemIdentifiers.EPSG4326(), geometry.coordinates[0], geometry.coordinates[1], 0.0)
            )
        }

        is SearchResultGeometry.MultiPoint -> geometry.coordinates.forEach { coord ->
            if (coord.size >= 2) allCoords.add(Coord(CoordinateSystemIdentifiers.EPSG4326(), coord[0], coord[1], 0.0))
        }

        is SearchResultGeometry.LineString -> geometry.coordinates.forEach { point ->
            if (point.size >= 2) allCoords.add(Coord(CoordinateSystemIdentifiers.EPSG4326(), point[0], point[1], 0.0))
        }

        is SearchResultGeometry.MultiLineString -> geometry.coordinates.forEach { point ->
            point.forEach { coord ->
                if (coord.size >= 2) allCoords.add(Coord(CoordinateSystemIdentifiers.EPSG4326(), coord[0], coord[1], 0.0))
            }
        }

        is SearchResultGeometry.Polygon -> geometry.coordinates.forEach { point ->
            point.forEach { it ->
                if (it.size >= 2) allCoords.add(Coord(CoordinateSystemIdentifiers.EPSG4326(), it[0], it[1], 0.0))
            }
        }

        is SearchResultGeometry.MultiPolygon -> geometry.coordinates.forEach { polygon ->
            polygon.forEach { point ->
                point.forEach { it ->
                    if (it.size >= 2) allCoords.add(Coord(CoordinateSystemIdentifiers.EPSG4326(), it[0], it[1], 0.0))
                }
            }
        }

        is SearchResultGeometry.GeometryCollection -> geometry.geometries.forEach { collectCoords(it, allCoords) }
    }
}

internal fun SearchResultGeometry.boundingBox(): RectCoord? {
    // Collects all positions first, so an empty or fully malformed geometry is detected before any
    // min/max work.
    val points = mutableListOf<Coord>().also { collectCoords(this@boundingBox, it) }
    if (points.isEmpty()) return null
    // Starts at opposite extremes so the first point overwrites all four; -Double.MAX_VALUE is
    // used because Double.MIN_VALUE is the smallest positive double, not the most negative.
    var minX = Double.MAX_VALUE
    var maxX = -Double.MAX_VALUE
    var minY = Double.MAX_VALUE
    var maxY = -Double.MAX_VALUE
    points.forEach { coord ->
        minX = minOf(minX, coord.x)
        maxX = maxOf(maxX, coord.x)
        minY = minOf(minY, coord.y)
        maxY = maxOf(maxY, coord.y)
    }
    // Example: points (7.0, 46.5) and (8.2, 46.0) give corners (7.0, 46.0) and (8.2, 46.5), minima
    // first, maxima second.
    return RectCoord(
        Coord(CoordinateSystemIdentifiers.EPSG4326(), minX, minY, 0.0),
        Coord(CoordinateSystemIdentifiers.EPSG4326(), maxX, maxY, 0.0),
    )
}
