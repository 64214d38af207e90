/*
 * Describes a route with operator, destination, colours and vehicle. attributes, hims and sections
 * default to empty lists, and occupancy is nullable but has no default, so every constructor call
 * must supply it.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class Route(
    val name: String,
    val infoName: String,
    val company: String,
    val companyName: String,
    val destination: String,
    val transportTypeIcon: Int,
    val extendedRouteType: Int,
    val tripId: String?,
    val vehicleId: String,
    val color: String,
    val textColor: String,
    val attributes: List<Attribute> = emptyList(),
    val hasInfo: Boolean = false,
    val hasTrouble: Boolean = false,
    val hims: List<ServiceAlert> = emptyList(),
    val sections: List<IntermediateSection> = emptyList(),
    val occupancy: Float?
)
