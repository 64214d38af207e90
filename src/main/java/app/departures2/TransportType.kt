package app.departures2

import transport.mapping.GtfsRouteMapper
import transport.mapping.TransportIconMapper

/**
 * Kind of public transport vehicle, derived from the GTFS extended route type.
 */
enum class TransportType {
    TRAIN,
    BUS,
    TRAM,
    BOAT,
    CHAIR_LIFT,
    SMALL_TELECABIN,
    GONDOLA,
    FUNICULAR,
    UNKNOWN;

    /** Icon of the vehicle kind; null when there is none (UNKNOWN). */
    val iconResId: Int?
        get() = TransportIconMapper.toIconRes(this).takeIf { it != TransportIconMapper.NO_ICON }

    companion object {
        /** Type of a GTFS extended route type; UNKNOWN for null. */
        fun fromRouteType(routeType: Int?): TransportType =
            routeType?.let { GtfsRouteMapper.toTransportType(it) } ?: UNKNOWN

        fun fromValue(value: Int?): TransportType = fromRouteType(value)
    }
}
