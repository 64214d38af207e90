package app.tour.sections

/**
 * The faster of the two ways to a destination in a routing summary.
 */
enum class ShortestType {
    WALKING,
    PUBLIC_TRANSPORT
}
