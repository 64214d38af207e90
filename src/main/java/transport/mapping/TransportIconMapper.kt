/*
 * Maps transport types, or extended GTFS route codes via GtfsRouteMapper, to icon resource IDs,
 * with the companion object as the default implementation.
 */
package transport.mapping

import app.departures.IconResources
import app.departures2.TransportType

interface TransportIconMapper {
    fun toIconRes(transportType: TransportType): Int
    /**
     * Default that implementations inherit: 1306 becomes SMALL_TELECABIN and so the cableway icon,
     * while 50 becomes UNKNOWN and so 0.
     */
    fun toIconResFromGtfs(extendedRouteType: Int): Int = toIconRes(
        GtfsRouteMapper.toTransportType(extendedRouteType)
    )

    companion object DefaultTransportIconMapper: TransportIconMapper {
        const val NO_ICON = 0

        override fun toIconRes(transportType: TransportType): Int = when(transportType) {
            TransportType.TRAIN -> IconResources.train
            TransportType.BUS -> IconResources.bus
            TransportType.BOAT -> IconResources.boat
            TransportType.TRAM -> IconResources.tram
            TransportType.CHAIR_LIFT -> IconResources.cableway
            TransportType.GONDOLA -> IconResources.cableway
            TransportType.SMALL_TELECABIN -> IconResources.cableway
            TransportType.FUNICULAR -> IconResources.funicular
            TransportType.UNKNOWN -> NO_ICON
        }
    }
}
