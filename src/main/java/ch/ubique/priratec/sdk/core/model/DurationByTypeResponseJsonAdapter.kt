/*
 * Reads and writes a DurationByTypeResponse with Moshi. fromJson collects the three keys in any
 * order into nullable locals and skips unknown ones. It then requires publicTransport and walking
 * and leaves bike optional. toJson writes all three back in a fixed order.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for [DurationByTypeResponse].
 */
internal class DurationByTypeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DurationByTypeResponse>() {
	private val options =
		JsonReader.Options.of("publicTransport", "walking", "bike")

	/**
	 * Looked up by the primitive long type and shared by both required durations. bikeAdapter uses
	 * the boxed type because bike alone is nullable.
	 */
	private val longAdapter: JsonAdapter<Long> =
		moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "publicTransport")
	private val bikeAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "bike")

	override fun fromJson(reader: JsonReader): DurationByTypeResponse {
		reader.beginObject()
		var publicTransport: Long? = null
		var walking: Long? = null
		var bike: Long? = null

		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					publicTransport = longAdapter.fromJson(reader)
					// A JSON null for a required duration fails at once; an absent key fails only
					// at construction below.
					if (publicTransport == null) {
						throw Util.unexpectedNull("publicTransport", "publicTransport", reader)
					}
				}
				1 -> {
					walking = longAdapter.fromJson(reader)
					if (walking == null) {
						throw Util.unexpectedNull("walking", "walking", reader)
					}
				}
				2 -> bike = bikeAdapter.fromJson(reader)
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Missing properties are reported after endObject, so by then the reader has consumed the
		// whole object.
		return DurationByTypeResponse(
			publicTransport = publicTransport ?: throw Util.missingProperty(
				"publicTransport",
				"publicTransport",
				reader,
			),
			walking = walking ?: throw Util.missingProperty("walking", "walking", reader),
			bike = bike,
		)
	}

	override fun toJson(writer: JsonWriter, value_: DurationByTypeResponse?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("publicTransport")
		longAdapter.toJson(writer, value_.publicTransport)
		writer.name("walking")
		longAdapter.toJson(writer, value_.walking)
		writer.name("bike")
		bikeAdapter.toJson(writer, value_.bike)
		writer.endObject()
	}

	/**
	 * 44 = 21 for the prefix + 22 for the class name + 1 for the parenthesis.
	 */
	override fun toString(): String = buildString(44) {
		append("GeneratedJsonAdapter(").append("DurationByTypeResponse").append(')')
	}
}
