/*
 * Groups a station's name, its closest-station data and its vehicles as one value.
 */
package app.publictransport

import ch.admin.swisstopo.app.shared.map.ClosestStationData
import app.transport.model.PublicTransportVehicle

data class StationOverview(
    val stationName: String,
    val stationData: ClosestStationData,
    val vehicles: List<PublicTransportVehicle>
)
