/*
 * Holds a subset of TourDetail's fields, with the same names and types, as a Serializable data
 * class; only offlineTilesetId is nullable.
 */
package ch.admin.swisstopo.app.shared.database

import java.io.Serializable

data class TourOverview(
    val id: Long,
    val title: String,
    val distance: Double,
    val duration: Double,
    val type: TourType,
    val elevationProfileValues: HashMap<Float, Float>,
    val offlineTilesetId: Long?,
    val elevationGain: Double,
    val elevationLoss: Double
) : Serializable
