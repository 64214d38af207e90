/*
 * Reads and writes an ElevationProfile as a JSON object of two number arrays through one shared
 * List<Double> adapter. fromJson always builds the base class, never a subclass. toJson reads the
 * open properties, so a subclass's overrides are what get written.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for [ElevationProfile].
 */
internal class ElevationProfileJsonAdapter(moshi: Moshi) : JsonAdapter<ElevationProfile>() {
	private val options =
		JsonReader.Options.of("distance", "elevation")

	/**
	 * Parameterized as a List of boxed Double, and serves both distance and elevation.
	 */
	private val doubleListAdapter: JsonAdapter<List<Double>> = moshi.adapter(
		Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
		emptySet(),
		"distance",
	)

	override fun fromJson(reader: JsonReader): ElevationProfile {
		reader.beginObject()
		var distance: List<Double>? = null
		var elevation: List<Double>? = null

		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// Both lists are required. An explicit null fails here on read, and an absent key
				// fails at construction after endObject.
				0 -> {
					distance = doubleListAdapter.fromJson(reader)
					if (distance == null) {
						throw Util.unexpectedNull("distance", "distance", reader)
					}
				}
				1 -> {
					elevation = doubleListAdapter.fromJson(reader)
					if (elevation == null) {
						throw Util.unexpectedNull("elevation", "elevation", reader)
					}
				}
				-1 -> {
					// Unknown keys are skipped together with their values.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		return ElevationProfile(
			distance = distance ?: throw Util.missingProperty("distance", "distance", reader),
			elevation = elevation ?: throw Util.missingProperty("elevation", "elevation", reader),
		)
	}

	override fun toJson(writer: JsonWriter, value_: ElevationProfile?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("distance")
		doubleListAdapter.toJson(writer, value_.distance)
		writer.name("elevation")
		doubleListAdapter.toJson(writer, value_.elevation)
		writer.endObject()
	}

	/**
	 * 38 = 21 prefix characters + 16 for ElevationProfile + 1.
	 */
	override fun toString(): String = buildString(38) {
		append("GeneratedJsonAdapter(").append("ElevationProfile").append(')')
	}
}
