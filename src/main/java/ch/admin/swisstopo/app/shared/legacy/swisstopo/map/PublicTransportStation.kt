/*
 * Serializable station record with a Long identifier, name, type and vehicle type strings, an
 * Lv95Coordinate position and a Float elevation.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import java.io.Serializable

data class PublicTransportStation(
    val identifier: Long,
    val name: String,
    val type: String,
    val vehicleType: String,
    val position: Lv95Coordinate,
    val elevation: Float
) : Serializable
