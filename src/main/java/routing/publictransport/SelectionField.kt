package routing.publictransport

/**
 * The text field of the start/destination picker that the search results fill.
 */
enum class SelectionField {
    START,
    DESTINATION,
}
