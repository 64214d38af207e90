/*
 * Models the rows of a route view: an empty marker, a station stop with its drawing details, or a
 * service information row.
 */
package app.departures2

import ch.ubique.priratec.sdk.core.model.Checkpoint
import ch.ubique.priratec.sdk.core.model.RailServiceInfo

sealed interface RouteItem {

    data object NoRouteItem : RouteItem


    /**
     * Neighbouring stations and the line colour may be null.
     */
    data class Station(
        val station: Checkpoint,
        val transportType: TransportType,
        val stationConnectionsDescription: StationConnectionsDescription,
        val stationTripProgress: Float,
        val isHighlighted: Boolean,
        val lineColorHex: String?,
        val previousStation: Checkpoint?,
        val nextStation: Checkpoint?
    ) : RouteItem


    data class Information(val railServiceInfo: RailServiceInfo) : RouteItem
}
