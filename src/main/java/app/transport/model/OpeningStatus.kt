package app.transport.model

/**
 * Opening state of a lodging for one period (hut, emergency room, day).
 */
enum class OpeningStatus {
    OPEN,
    PARTIALLY_OPEN,
    CLOSED
}
