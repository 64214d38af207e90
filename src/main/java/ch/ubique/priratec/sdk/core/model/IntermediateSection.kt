/*
 * Section between two checkpoints, with a string type and line.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IntermediateSection(
	val from: Checkpoint,
	val to: Checkpoint,
	val type: String,
	val line: String,
)
