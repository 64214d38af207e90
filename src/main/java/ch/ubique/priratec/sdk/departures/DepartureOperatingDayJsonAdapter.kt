/*
 * Converts a DepartureOperatingDay to and from a JSON object holding three required strings:
 * rangeStartDate, rangeEndDate and rangeDescription. One shared Moshi String adapter reads and
 * writes all three. fromJson accepts the keys in any order, skips unknown keys and throws if any
 * field is null or absent; toJson writes the fields in a fixed order.
 */
package ch.ubique.priratec.sdk.departures

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class DepartureOperatingDayJsonAdapter(moshi: Moshi) : JsonAdapter<DepartureOperatingDay>() {
    /**
     * The index of each name in this list is what selectName returns and what the when branches
     * match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rangeStartDate", "rangeEndDate", "rangeDescription")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "rangeStartDate")

    /**
     * 43 is the length of "GeneratedJsonAdapter(DepartureOperatingDay)": 21 + 21 + 1.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("DepartureOperatingDay").append(')')
    }

    override fun fromJson(reader: JsonReader): DepartureOperatingDay {
        reader.beginObject()
        var rangeStartDate: String? = null
        var rangeEndDate: String? = null
        var rangeDescription: String? = null
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and an explicit null throws a
            // JsonDataException naming the field.
            when (reader.selectName(options)) {
                0 -> rangeStartDate = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "rangeStartDate", "rangeStartDate",
                        reader
                    )
                1 -> rangeEndDate = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "rangeEndDate", "rangeEndDate",
                        reader
                    )
                2 -> rangeDescription = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "rangeDescription", "rangeDescription",
                        reader
                    )
                -1 -> {
                    // For an unknown key, both its name and its value are skipped so reading
                    // continues with the next pair.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys are only detected here, once the whole object has been read.
        return DepartureOperatingDay(
            rangeStartDate = rangeStartDate ?: throw Util.missingProperty("rangeStartDate",
                "rangeStartDate", reader),
            rangeEndDate = rangeEndDate ?: throw Util.missingProperty("rangeEndDate",
                "rangeEndDate", reader),
            rangeDescription = rangeDescription ?: throw Util.missingProperty("rangeDescription",
                "rangeDescription", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DepartureOperatingDay?) {
        // Null is rejected; wrap the adapter with nullSafe() to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rangeStartDate")
        stringAdapter.toJson(writer, value_.rangeStartDate)
        writer.name("rangeEndDate")
        stringAdapter.toJson(writer, value_.rangeEndDate)
        writer.name("rangeDescription")
        stringAdapter.toJson(writer, value_.rangeDescription)
        writer.endObject()
    }
}
