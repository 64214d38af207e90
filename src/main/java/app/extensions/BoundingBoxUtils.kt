package app.extensions

import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

/**
 * Calculates the bounding box (rectangle) containing all given coordinates.
 *
 * The bounding box is represented as a [RectCoord] with:
 * - A top-left corner coordinate (min X, max Y)
 * - A bottom-right corner coordinate (max X, min Y)
 *
 * @return A [RectCoord] that contains all coordinates in the list.
 */
fun List<Coord>.boundingBox(): RectCoord? {
    // An empty list has no extent, so null is returned instead of a degenerate box.
    if (this.isEmpty()) {
        return null
    }
    // Assumes y grows upward; every point is taken to share the first one's coordinate system
    // without conversion, and z is dropped.
    return RectCoord(
        Coord(
            first().systemIdentifier,
            this.minOf { it.x },
            this.maxOf { it.y },
            0.0
        ),
        Coord(
            first().systemIdentifier,
            this.maxOf { it.x },
            this.minOf { it.y },
            0.0
        )
    )
}

/**
 * Calculates the bounding box (rectangle) containing all given rectangles.
 *
 * The bounding box is represented as a [RectCoord] with:
 * - A top-left corner coordinate (min X, max Y)
 * - A bottom-right corner coordinate (max X, min Y)
 *
 * @return A [RectCoord] that contains all coordinates in the list.
 */
fun List<RectCoord>.boundingBoxOfRects(): RectCoord? {
    if (this.isEmpty()) {
        return null
    }
    // Min x and max y come only from each topLeft, max x and min y only from each bottomRight, so
    // input rects must follow that corner convention.
    return RectCoord(
        Coord(
            first().topLeft.systemIdentifier,
            this.minOf { it.topLeft.x },
            this.maxOf { it.topLeft.y },
            0.0
        ),
        Coord(
            first().topLeft.systemIdentifier,
            this.maxOf { it.bottomRight.x },
            this.minOf { it.bottomRight.y },
            0.0
        )
    )
}
