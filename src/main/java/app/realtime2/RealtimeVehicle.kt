/*
 * Holds one tracked vehicle's map position, its relative progress on the route, optional quality
 * and extra data, and its route geometry.
 */
package app.realtime2

import ch.ubique.priratec.sdk.realtime.model.LatLng
import ch.ubique.priratec.sdk.realtime.model.VehicleRouteInformation

data class RealtimeVehicle(
    val position: LatLng,
    val relativePosition: Double,
    val quality: String?,
    val additionalData: Map<String, String>?,
    val vehicleRoutePolyline: VehicleRoutePolyline,
    val vehicleRouteInformation: VehicleRouteInformation,
)
