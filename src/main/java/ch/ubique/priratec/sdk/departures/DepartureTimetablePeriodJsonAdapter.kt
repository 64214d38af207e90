/*
 * Converts a DepartureTimetablePeriod to and from JSON with a required timetablePeriod string and
 * a required operatingDays array. The array goes through a Moshi adapter for
 * List<DepartureOperatingDay>, which handles each element with the adapter Moshi supplies for that
 * type. fromJson throws on null or absent fields and skips unknown keys; toJson writes both fields
 * in a fixed order.
 */
package ch.ubique.priratec.sdk.departures

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class DepartureTimetablePeriodJsonAdapter(moshi: Moshi) : JsonAdapter<DepartureTimetablePeriod>() {
    private val options: JsonReader.Options = JsonReader.Options.of("timetablePeriod", "operatingDays")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "timetablePeriod")

    /**
     * Types.newParameterizedType builds the generic List type at runtime, since a plain class
     * literal would lose the element type to erasure.
     */
    private val operatingDaysAdapter: JsonAdapter<List<DepartureOperatingDay>> =
        moshi.adapter<List<DepartureOperatingDay>>(Types.newParameterizedType(List::class.java,
            DepartureOperatingDay::class.java
        ), emptySet(),
        "operatingDays"
    )

    /**
     * 46 = 21 + 24 + 1, the length of "GeneratedJsonAdapter(DepartureTimetablePeriod)".
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("DepartureTimetablePeriod").append(')')
    }

    override fun fromJson(reader: JsonReader): DepartureTimetablePeriod {
        reader.beginObject()
        var timetablePeriod: String? = null
        var operatingDays: List<DepartureOperatingDay>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> timetablePeriod = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "timetablePeriod", "timetablePeriod",
                        reader
                    )
                // An empty array is accepted as an empty list; only a JSON null throws.
                1 -> operatingDays = operatingDaysAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "operatingDays", "operatingDays",
                        reader
                    )
                -1 -> {
                    // Unknown names are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys are only detected here, after the whole object has been read.
        return DepartureTimetablePeriod(
            timetablePeriod = timetablePeriod ?: throw Util.missingProperty("timetablePeriod",
                "timetablePeriod", reader),
            operatingDays = operatingDays ?: throw Util.missingProperty("operatingDays",
                "operatingDays", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DepartureTimetablePeriod?) {
        // Null is rejected; use nullSafe() to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timetablePeriod")
        stringAdapter.toJson(writer, value_.timetablePeriod)
        writer.name("operatingDays")
        operatingDaysAdapter.toJson(writer, value_.operatingDays)
        writer.endObject()
    }
}
