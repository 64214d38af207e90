/*
 * Converts HerdenschutzArea to and from JSON with Moshi, one field at a time. fromJson matches
 * each key against a fixed option list by index, fills local variables, skips unknown keys and
 * then builds the object, requiring only name. toJson writes all seven properties in declaration
 * order. Three delegate adapters are shared: one for name, one for the three contact strings and
 * one for the three localized lists.
 */
package ch.admin.swisstopo.herdenschutz

import ch.admin.swisstopo.gesperrtewanderwege.LocalizedString
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class HerdenschutzAreaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HerdenschutzArea>() {
    /**
     * Positions here must match the when branches in fromJson, from 0 for name to 6 for
     * guardDogPresence.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "contactName",
        "contactEmail", "contactPhone", "note", "rulesUrl", "guardDogPresence")

    private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    /**
     * The last argument only labels errors; this same adapter also reads contactEmail and
     * contactPhone.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "contactName")

    private val listOfLocalizedStringAdapter: JsonAdapter<List<LocalizedString>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            LocalizedString::class.java), emptySet(), "note")

    override fun fromJson(reader: JsonReader): HerdenschutzArea {
        var name: String? = null
        var contactName: String? = null
        var contactEmail: String? = null
        var contactPhone: String? = null
        var note: List<LocalizedString>? = null
        var rulesUrl: List<LocalizedString>? = null
        var guardDogPresence: List<LocalizedString>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the option index, or -1 for an unlisted key, which is then
            // skipped together with its value.
            when (reader.selectName(options)) {
                // An explicit JSON null for name fails here, while a missing name key fails only
                // after the loop.
                0 -> name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> contactName = nullableStringAdapter.fromJson(reader)
                2 -> contactEmail = nullableStringAdapter.fromJson(reader)
                3 -> contactPhone = nullableStringAdapter.fromJson(reader)
                4 -> note = listOfLocalizedStringAdapter.fromJson(reader)
                5 -> rulesUrl = listOfLocalizedStringAdapter.fromJson(reader)
                6 -> guardDogPresence = listOfLocalizedStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent optional keys stay null, so {"name":"x"} gives an area whose other six properties
        // are all null.
        return HerdenschutzArea(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            contactName = contactName,
            contactEmail = contactEmail,
            contactPhone = contactPhone,
            note = note,
            rulesUrl = rulesUrl,
            guardDogPresence = guardDogPresence
        )
    }

    override fun toJson(writer: JsonWriter, value: HerdenschutzArea?) {
        // A top-level null is rejected, and wrapping the adapter with nullSafe is what lets it be
        // written.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nameAdapter.toJson(writer, value.name)
        // Null properties are still named here, and the writer's serializeNulls setting decides
        // whether they appear in the output.
        writer.name("contactName")
        nullableStringAdapter.toJson(writer, value.contactName)
        writer.name("contactEmail")
        nullableStringAdapter.toJson(writer, value.contactEmail)
        writer.name("contactPhone")
        nullableStringAdapter.toJson(writer, value.contactPhone)
        writer.name("note")
        listOfLocalizedStringAdapter.toJson(writer, value.note)
        writer.name("rulesUrl")
        listOfLocalizedStringAdapter.toJson(writer, value.rulesUrl)
        writer.name("guardDogPresence")
        listOfLocalizedStringAdapter.toJson(writer, value.guardDogPresence)
        writer.endObject()
    }

    /**
     * The capacity of 38 is the exact length of the result: 21 characters for the prefix, 16 for
     * the type name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("HerdenschutzArea").append(')')
    }
}
