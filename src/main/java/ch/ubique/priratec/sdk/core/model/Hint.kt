/*
 * Hint for a connection: id, optional type, text and reverse flag.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass
import model.HintType

@JsonClass(generateAdapter = true)
data class Hint(
	val connectionId: String,
	val type: HintType?,
	val diffText: String,
	val reverse: Boolean,
)
