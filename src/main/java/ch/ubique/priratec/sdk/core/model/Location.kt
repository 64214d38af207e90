/*
 * Holds a named place with coordinates and a LocationType; the split name parts and stationId may
 * be null.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass

import model.LocationType

@JsonClass(generateAdapter = true)
public data class Location(
    val name: String,
    val splitMainPart: String?,
    val splitSecondaryPart: String?,
    val latitude: Double,
    val longitude: Double,
    val type: LocationType,
    val stationId: String?
)
