package app.departures2

/**
 * How a station of a trip is connected in the trip line: not at all, by a canceled stop, or
 * normally.
 */
enum class ConnectionType {
    NONE,
    CANCELED,
    DEFAULT
}
