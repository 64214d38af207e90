/*
 * Converts between a JSON object and a DepartureSection with Moshi. The constructor looks up one
 * delegate adapter per value type from the given Moshi instance. fromJson walks the object's keys
 * and matches each one against the options table by index. It hands the value to the matching
 * delegate and keeps the result in a local nullable variable, then builds the section once the
 * object is closed. toJson writes all thirteen properties back in the table's order through the
 * same delegates.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import model.SectionType

/**
 * Moshi JSON adapter for [DepartureSection].
 */
internal class DepartureSectionJsonAdapter(moshi: Moshi) : JsonAdapter<DepartureSection>() {
	/**
	 * Key table for selectName. A key's position here is the index the when branches in fromJson
	 * match on, so reordering or inserting names shifts every branch after it. Names not listed
	 * yield -1.
	 */
	private val options =
		JsonReader.Options.of(
			"from",
			"to",
			"route",
			"distance",
			"polyline",
			"prePolyline",
			"postPolyline",
			"publibikeNetwork",
			"rentalServiceName",
			"mobilityCarAvailableUntil",
			"type",
			"hints",
			"railServiceInfos",
		)

	/**
	 * One Checkpoint adapter serves both from and to, just as stringAdapter serves all five text
	 * properties; the last argument only labels the lookup.
	 */
	private val checkpointAdapter: JsonAdapter<Checkpoint> = moshi.adapter(Checkpoint::class.java, emptySet(), "from")
	private val routeAdapter: JsonAdapter<Route> = moshi.adapter(Route::class.java, emptySet(), "route")
	/**
	 * Looked up by the boxed Integer type, because distance is optional and stays null when
	 * absent.
	 */
	private val integerAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType, emptySet(), "distance")
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "polyline")
	private val longAdapter: JsonAdapter<Long> =
		moshi.adapter(Long::class.javaObjectType, emptySet(), "mobilityCarAvailableUntil")
	private val typeAdapter: JsonAdapter<SectionType> = moshi.adapter(SectionType::class.java, emptySet(), "type")
	private val hintsAdapter: JsonAdapter<List<Hint>> = moshi.adapter(
		Types.newParameterizedType(List::class.java, Hint::class.java),
		emptySet(),
		"hints",
	)
	private val railServiceInfosAdapter: JsonAdapter<List<RailServiceInfo>> = moshi.adapter(
		Types.newParameterizedType(List::class.java, RailServiceInfo::class.java),
		emptySet(),
		"railServiceInfos",
	)

	override fun fromJson(reader: JsonReader): DepartureSection {
		reader.beginObject()
		// Every property starts as null. A key that never appears leaves it null, and a key that
		// repeats overwrites the earlier value, so the last occurrence wins.
		var from: Checkpoint? = null
		var to: Checkpoint? = null
		var route: Route? = null
		var distance: Int? = null
		var polyline: String? = null
		var prePolyline: String? = null
		var postPolyline: String? = null
		var publibikeNetwork: String? = null
		var rentalServiceName: String? = null
		var mobilityCarAvailableUntil: Long? = null
		var type: SectionType? = null
		var hints: List<Hint>? = null
		var railServiceInfos: List<RailServiceInfo>? = null

		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// from, to, type and hints are required. An explicit JSON null is rejected as soon
				// as it is read, while an absent key is only reported after the whole object is
				// consumed.
				0 -> {
					from = checkpointAdapter.fromJson(reader)
					if (from == null) {
						throw Util.unexpectedNull("from", "from", reader)
					}
				}
				1 -> {
					to = checkpointAdapter.fromJson(reader)
					if (to == null) {
						throw Util.unexpectedNull("to", "to", reader)
					}
				}
				// The remaining properties are optional and keep whatever the delegate returns,
				// null included.
				2 -> route = routeAdapter.fromJson(reader)
				3 -> distance = integerAdapter.fromJson(reader)
				4 -> polyline = stringAdapter.fromJson(reader)
				5 -> prePolyline = stringAdapter.fromJson(reader)
				6 -> postPolyline = stringAdapter.fromJson(reader)
				7 -> publibikeNetwork = stringAdapter.fromJson(reader)
				8 -> rentalServiceName = stringAdapter.fromJson(reader)
				9 -> mobilityCarAvailableUntil = longAdapter.fromJson(reader)
				10 -> {
					type = typeAdapter.fromJson(reader)
					if (type == null) {
						throw Util.unexpectedNull("type", "type", reader)
					}
				}
				11 -> {
					hints = hintsAdapter.fromJson(reader)
					if (hints == null) {
						throw Util.unexpectedNull("hints", "hints", reader)
					}
				}
				12 -> railServiceInfos = railServiceInfosAdapter.fromJson(reader)
				-1 -> {
					// For an unknown key, both the name and its whole value, nested content
					// included, are consumed so the loop resumes at the next key.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Required values are checked only after endObject. For example, an object with from, to
		// and type but no hints is read to its end and then throws a missing-property error naming
		// hints.
		return DepartureSection(
			from = from ?: throw Util.missingProperty("from", "from", reader),
			to = to ?: throw Util.missingProperty("to", "to", reader),
			route = route,
			distance = distance,
			polyline = polyline,
			prePolyline = prePolyline,
			postPolyline = postPolyline,
			publibikeNetwork = publibikeNetwork,
			rentalServiceName = rentalServiceName,
			mobilityCarAvailableUntil = mobilityCarAvailableUntil,
			type = type ?: throw Util.missingProperty("type", "type", reader),
			hints = hints ?: throw Util.missingProperty("hints", "hints", reader),
			railServiceInfos = railServiceInfos,
		)
	}

	override fun toJson(writer: JsonWriter, value_: DepartureSection?) {
		if (value_ == null) {
			// A null section is refused; callers writing nullable sections wrap this adapter with
			// nullSafe.
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		// Every property is written, optional ones included, in the same order as the options
		// table. How a null optional value appears in the output is left to the delegate and the
		// writer.
		writer.beginObject()
		writer.name("from")
		checkpointAdapter.toJson(writer, value_.from)
		writer.name("to")
		checkpointAdapter.toJson(writer, value_.to)
		writer.name("route")
		routeAdapter.toJson(writer, value_.route)
		writer.name("distance")
		integerAdapter.toJson(writer, value_.distance)
		writer.name("polyline")
		stringAdapter.toJson(writer, value_.polyline)
		writer.name("prePolyline")
		stringAdapter.toJson(writer, value_.prePolyline)
		writer.name("postPolyline")
		stringAdapter.toJson(writer, value_.postPolyline)
		writer.name("publibikeNetwork")
		stringAdapter.toJson(writer, value_.publibikeNetwork)
		writer.name("rentalServiceName")
		stringAdapter.toJson(writer, value_.rentalServiceName)
		writer.name("mobilityCarAvailableUntil")
		longAdapter.toJson(writer, value_.mobilityCarAvailableUntil)
		writer.name("type")
		typeAdapter.toJson(writer, value_.type)
		writer.name("hints")
		hintsAdapter.toJson(writer, value_.hints)
		writer.name("railServiceInfos")
		railServiceInfosAdapter.toJson(writer, value_.railServiceInfos)
		writer.endObject()
	}

	/**
	 * Capacity 38 is the exact length: 21 characters for GeneratedJsonAdapter(, 16 for
	 * DepartureSection and 1 for the closing parenthesis.
	 */
	override fun toString(): String = buildString(38) {
		append("GeneratedJsonAdapter(").append("DepartureSection").append(')')
	}
}
