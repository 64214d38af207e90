/*
 * Describes how a station connects to the route before and after it.
 */
package app.departures2

data class StationConnectionsDescription(
    val connectionBefore: ConnectionType,
    val connectionAfter: ConnectionType,
) {

    /**
     * True when either side is NONE.
     */
    fun hasMissingConnection(): Boolean =
        connectionBefore == ConnectionType.NONE || connectionAfter == ConnectionType.NONE
}
