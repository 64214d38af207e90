/*
 * Holds a single stateless lookup from integer route codes to TransportType.
 */
package transport.mapping

import app.departures2.TransportType

// Maps an extended GTFS route type onto a transport type by its hundreds section.
object GtfsRouteMapper {

    fun toTransportType(gtfsRouteType: Int): TransportType {
        // Integer division, so 715 gives 7 (BUS), and any code below 100 gives 0, which falls to
        // UNKNOWN.
        val section = gtfsRouteType / 100

        return when {
            section in listOf(1, 4) -> TransportType.TRAIN
            section in listOf(2, 7, 8) -> TransportType.BUS
            section in listOf(9) -> TransportType.TRAM
            section in listOf(10, 12) -> TransportType.BOAT
            // These exact codes must stay above the section-13 rule, which would otherwise return
            // GONDOLA for them.
            gtfsRouteType == 1304 -> TransportType.CHAIR_LIFT
            gtfsRouteType == 1306 -> TransportType.SMALL_TELECABIN
            section in listOf(13) -> TransportType.GONDOLA
            section in listOf(14) -> TransportType.FUNICULAR

            else -> TransportType.UNKNOWN
        }
    }
}
