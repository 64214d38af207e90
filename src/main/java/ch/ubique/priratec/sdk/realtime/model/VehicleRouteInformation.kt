/*
 * Route data for one vehicle: every field is required except lineName, which may be null, and the
 * start and end positions on the polyline, which default to 0.0 and 1.0.
 */
package ch.ubique.priratec.sdk.realtime.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class VehicleRouteInformation(
    open val vehicleId: String,
    open val polyline: String,
    open val stopsRelativeToPolyline: List<Double>,
    open val startRelativeToPolyline: Double = 0.0,
    open val endRelativeToPolyline: Double = 1.0,
    open val destination: String,
    open val transportType: Int,
    open val lineName: String?,
    open val color: String,
    open val textColor: String,
    open val filterLevel: Int,
)
