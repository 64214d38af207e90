package app.tour.sections

/**
 * Position of a section within its connection: the first, the last or one in between.
 */
enum class BoundaryType {
    FIRST,
    BETWEEN,
    LAST
}
