/*
 * Reads and writes one RennoroTraining as a JSON object through Moshi, delegating each field to an
 * adapter looked up once in the constructor. fromJson gathers values by key in any order and
 * throws when date is missing or null; toJson writes all four keys in a fixed order.
 */
package ch.admin.swisstopo.rennoro.data

import ch.admin.swisstopo.gesperrtewanderwege.LocalizedString
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@SuppressWarnings("RedundantVisibilityModifier")
class RennoroTrainingJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RennoroTraining>() {
    /**
     * The order must match the numbered when branches in fromJson, since selectName returns the
     * index of the matched name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "date",
        "startHour",
        "endHour",
        "pdfUrl",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "date",
    )

    /**
     * Typed nullable and shared by startHour and endHour; the name argument only appears in error
     * messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "startHour",
    )

    private val nullableListOfLocalizedStringAdapter: JsonAdapter<List<LocalizedString>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            LocalizedString::class.java,
        ),
        emptySet(),
        "pdfUrl",
    )

    /**
     * 44 is an initial capacity; the label itself is 37 characters.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("RennoroTraining").append(')')
    }

    override fun fromJson(reader: JsonReader): RennoroTraining {
        var date: String? = null
        var startHour: String? = null
        var endHour: String? = null
        var pdfUrl: List<LocalizedString>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null date throws here; an absent date throws only when the object is
                    // built.
                    date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "date",
                        "date",
                        reader,
                    )
                }

                1 -> {
                    startHour = nullableStringAdapter.fromJson(reader)
                }

                2 -> {
                    endHour = nullableStringAdapter.fromJson(reader)
                }

                3 -> {
                    pdfUrl = nullableListOfLocalizedStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown keys are stepped over: selectName left the name unread, so both the
                    // name and its value must be skipped to keep the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"date":"x","extra":1} gives a training with startHour, endHour and pdfUrl all
        // null, and the extra key is skipped.
        return RennoroTraining(
            date = date ?: throw Util.missingProperty("date", "date", reader),
            startHour = startHour,
            endHour = endHour,
            pdfUrl = pdfUrl,
        )
    }

    override fun toJson(writer: JsonWriter, value: RennoroTraining?) {
        // Rejects a null value outright; wrap with nullSafe() to write nulls.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        stringAdapter.toJson(writer, value.date)
        writer.name("startHour")
        nullableStringAdapter.toJson(writer, value.startHour)
        writer.name("endHour")
        nullableStringAdapter.toJson(writer, value.endHour)
        writer.name("pdfUrl")
        nullableListOfLocalizedStringAdapter.toJson(writer, value.pdfUrl)
        writer.endObject()
    }
}
