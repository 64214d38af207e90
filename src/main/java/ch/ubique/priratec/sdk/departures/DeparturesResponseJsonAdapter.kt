/*
 * Converts a DeparturesResponse to and from JSON with seven keys. station, departures and
 * timetableAvailable are required: a JSON null throws at once, and an absent key throws after the
 * object is read. structuredOperatingDays and the three strings operatingDays, nextRequest and
 * prevRequest accept null or absence and then stay null. Nested values go through the adapters
 * Moshi supplies for Location, List<DepartureSection> and List<DepartureTimetablePeriod>. toJson
 * writes all seven keys in this same order.
 */
package ch.ubique.priratec.sdk.departures

import ch.ubique.priratec.sdk.core.model.DepartureSection
import ch.ubique.priratec.sdk.core.model.Location

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class DeparturesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DeparturesResponse>() {
    /**
     * selectName returns the index in this list, which the when branches below match; for example,
     * "nextRequest" is 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("station", "departures", "timetableAvailable",
        "structuredOperatingDays", "operatingDays", "nextRequest", "prevRequest")

    private val stationAdapter: JsonAdapter<Location> = moshi.adapter<Location>(Location::class.java, emptySet(), "station")

    private val departuresAdapter: JsonAdapter<List<DepartureSection>> =
        moshi.adapter<List<DepartureSection>>(Types.newParameterizedType(List::class.java,
            DepartureSection::class.java
        ), emptySet(),
        "departures")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "timetableAvailable")

    /**
     * Declared nullable, so a JSON null for structuredOperatingDays yields null instead of
     * throwing.
     */
    private val structuredOperatingDaysAdapter: JsonAdapter<List<DepartureTimetablePeriod>?> =
        moshi.adapter<List<DepartureTimetablePeriod>?>(Types.newParameterizedType(List::class.java,
            DepartureTimetablePeriod::class.java
        ), emptySet(),
        "structuredOperatingDays")

    /**
     * One nullable String adapter serves operatingDays, nextRequest and prevRequest alike.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "operatingDays")

    /**
     * 40 = 21 + 18 + 1, the length of "GeneratedJsonAdapter(DeparturesResponse)".
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("DeparturesResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): DeparturesResponse {
        reader.beginObject()
        var station: Location? = null
        var departures: List<DepartureSection>? = null
        // Starts null with no default, so an absent timetableAvailable throws below rather than
        // taking a fallback value.
        var timetableAvailable: Boolean? = null
        var structuredOperatingDays: List<DepartureTimetablePeriod>? = null
        var operatingDays: String? = null
        var nextRequest: String? = null
        var prevRequest: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> station = stationAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("station", "station",
                        reader
                    )
                1 -> departures = departuresAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("departures",
                        "departures", reader
                    )
                // Either true or false is kept; only null throws.
                2 -> timetableAvailable = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timetableAvailable", "timetableAvailable", reader)
                // Optional fields take the adapter's result directly, null included.
                3 -> structuredOperatingDays = structuredOperatingDaysAdapter.fromJson(reader)
                4 -> operatingDays = stringAdapter.fromJson(reader)
                5 -> nextRequest = stringAdapter.fromJson(reader)
                6 -> prevRequest = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped with their values so parsing stays on the next
                    // pair.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the three required fields are checked here; optional fields pass through as read,
        // and are null when absent.
        return DeparturesResponse(
            station = station ?: throw Util.missingProperty("station",
                "station", reader),
            departures = departures ?: throw Util.missingProperty("departures",
                "departures", reader),
            timetableAvailable = timetableAvailable ?: throw Util.missingProperty("timetableAvailable", "timetableAvailable", reader),
            structuredOperatingDays = structuredOperatingDays,
            operatingDays = operatingDays,
            nextRequest = nextRequest,
            prevRequest = prevRequest
        )
    }

    override fun toJson(writer: JsonWriter, value_: DeparturesResponse?) {
        // Null is rejected; wrap the adapter with nullSafe() to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("station")
        stationAdapter.toJson(writer, value_.station)
        writer.name("departures")
        departuresAdapter.toJson(writer, value_.departures)
        writer.name("timetableAvailable")
        booleanAdapter.toJson(writer, value_.timetableAvailable)
        // Null optional values are still handed to the writer; whether their keys appear depends
        // on its serializeNulls setting.
        writer.name("structuredOperatingDays")
        structuredOperatingDaysAdapter.toJson(writer, value_.structuredOperatingDays)
        writer.name("operatingDays")
        stringAdapter.toJson(writer, value_.operatingDays)
        writer.name("nextRequest")
        stringAdapter.toJson(writer, value_.nextRequest)
        writer.name("prevRequest")
        stringAdapter.toJson(writer, value_.prevRequest)
        writer.endObject()
    }
}
