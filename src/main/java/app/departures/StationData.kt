/*
 * Holds an optional station id and name, both null by default.
 */
package app.departures

data class StationData(
    val stationId: Long? = null,
    val stationName: String? = null,
)
