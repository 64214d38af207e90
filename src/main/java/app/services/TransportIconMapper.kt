/*
 * Maps each transport type to a large drawable icon. The when has no else branch, so a new enum
 * constant will not compile until it is mapped here.
 */
package app.services

import ch.admin.swisstopo.R

object TransportIconMapper : transport.mapping.TransportIconMapper {

    override fun toIconRes(transportType: app.departures2.TransportType): Int {
        return when (transportType) {
            app.departures2.TransportType.TRAIN    -> R.drawable.ic_train_l
            app.departures2.TransportType.BUS      -> R.drawable.ic_bus_l
            app.departures2.TransportType.BOAT     -> R.drawable.ic_boat_l
            app.departures2.TransportType.TRAM     -> R.drawable.ic_tram_l
            app.departures2.TransportType.GONDOLA  -> R.drawable.ic_gondola_l
            app.departures2.TransportType.FUNICULAR -> R.drawable.ic_funicular_l
            // Small telecabins reuse the gondola icon.
            app.departures2.TransportType.SMALL_TELECABIN -> R.drawable.ic_gondola_l
            app.departures2.TransportType.CHAIR_LIFT -> R.drawable.ic_chairlift_l
            // 0 is never a valid Android resource ID and stands for no icon.
            app.departures2.TransportType.UNKNOWN  -> 0
        }
    }
}
