/*
 * Converts a Hint to and from JSON with Moshi. Three delegate adapters cover the four properties,
 * because connectionId and diffText share one String adapter. fromJson gathers keys in any order
 * and skips unknown ones. After the object closes it requires connectionId, diffText and reverse,
 * while type may stay null. toJson writes all four in table order. This class is public, not
 * internal.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import model.HintType

/**
 * Moshi JSON adapter for [Hint].
 */
class HintJsonAdapter(moshi: Moshi) : JsonAdapter<Hint>() {
	private val options =
		JsonReader.Options.of("connectionId", "type", "diffText", "reverse")

	/**
	 * Used for both connectionId and diffText; the lookup name only labels the first.
	 */
	private val connectionIdAdapter: JsonAdapter<String> =
		moshi.adapter(String::class.java, emptySet(), "connectionId")
	private val typeAdapter: JsonAdapter<HintType> = moshi.adapter(HintType::class.java, emptySet(), "type")
	/**
	 * Primitive boolean lookup for the required reverse flag.
	 */
	private val reverseAdapter: JsonAdapter<Boolean> =
		moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "reverse")

	override fun fromJson(reader: JsonReader): Hint {
		reader.beginObject()
		var connectionId: String? = null
		var type: HintType? = null
		var diffText: String? = null
		var reverse: Boolean? = null

		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					connectionId = connectionIdAdapter.fromJson(reader)
					if (connectionId == null) {
						throw Util.unexpectedNull("connectionId", "connectionId", reader)
					}
				}
				// type is the only optional property, so a null from the delegate is stored as is.
				1 -> type = typeAdapter.fromJson(reader)
				2 -> {
					diffText = connectionIdAdapter.fromJson(reader)
					if (diffText == null) {
						throw Util.unexpectedNull("diffText", "diffText", reader)
					}
				}
				3 -> {
					reverse = reverseAdapter.fromJson(reader)
					if (reverse == null) {
						throw Util.unexpectedNull("reverse", "reverse", reader)
					}
				}
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// For example, an object with connectionId and diffText but no reverse key is read to its
		// end and then fails here naming reverse.
		return Hint(
			connectionId = connectionId ?: throw Util.missingProperty("connectionId", "connectionId", reader),
			type = type,
			diffText = diffText ?: throw Util.missingProperty("diffText", "diffText", reader),
			reverse = reverse ?: throw Util.missingProperty("reverse", "reverse", reader),
		)
	}

	override fun toJson(writer: JsonWriter, value_: Hint?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("connectionId")
		connectionIdAdapter.toJson(writer, value_.connectionId)
		writer.name("type")
		typeAdapter.toJson(writer, value_.type)
		writer.name("diffText")
		connectionIdAdapter.toJson(writer, value_.diffText)
		writer.name("reverse")
		reverseAdapter.toJson(writer, value_.reverse)
		writer.endObject()
	}

	/**
	 * 26 = 21 prefix characters + 4 for Hint + 1.
	 */
	override fun toString(): String = buildString(26) {
		append("GeneratedJsonAdapter(").append("Hint").append(')')
	}
}
