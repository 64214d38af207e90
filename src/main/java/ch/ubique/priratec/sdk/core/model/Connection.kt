/*
 * Describes one journey between a departure and an arrival Checkpoint, with its sections, counts,
 * real times and flags. alternatives holds further Connections under string keys, so the structure
 * can nest. Moshi generates its JSON adapter.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Connection(
    val from: Checkpoint,
    val to: Checkpoint,
    val duration: Int,
    val transfers: Int,
    val sections: List<Section>,
    val railServiceInfos: List<RailServiceInfo> = emptyList(),
    val hasInfo: Boolean = false,
    val hasTrouble: Boolean = false,
    val connectionId: String,
    val isTurnschuh: Boolean = false,
    val realArrivalTime: Long,
    val realDepartureTime: Long,
    val alternatives: Map<String, Connection> = mapOf(),
    val selectedAlternative: String?
)
