package tours.filter

/**
 * What a tour filter filters by.
 */
enum class TourFilterKey {
    DISTANCE,
    DURATION,
    ASCENT,
    DESCENT,
    DISCIPLINE
}
