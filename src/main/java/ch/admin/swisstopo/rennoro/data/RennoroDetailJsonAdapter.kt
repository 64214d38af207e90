/*
 * Converts RennoroDetail to and from a JSON object through Moshi, using one delegate adapter per
 * field type that the constructor looks up once. fromJson collects values into locals in any key
 * order, then builds the object and throws when shootingRange or trainings is absent or null.
 * toJson writes all eight keys in a fixed order.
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
class RennoroDetailJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RennoroDetail>() {
    /**
     * The position of each name must match the numbered when branches in fromJson, because
     * selectName returns the index of the matched name; reordering this list without renumbering
     * would fill the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "shootingRange",
        "ortName",
        "contactName",
        "contactEmail",
        "contactPhone",
        "bulletinUrl",
        "pdfUrl",
        "trainings",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "shootingRange",
    )

    /**
     * Same String lookup as stringAdapter but typed nullable, and shared by ortName, contactName,
     * contactEmail and contactPhone; the name argument only labels error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "ortName",
    )

    /**
     * Shared by bulletinUrl and pdfUrl, both read as a JSON array of LocalizedString.
     */
    private val nullableListOfLocalizedStringAdapter: JsonAdapter<List<LocalizedString>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            LocalizedString::class.java,
        ),
        emptySet(),
        "bulletinUrl",
    )

    private val listOfRennoroTrainingAdapter: JsonAdapter<List<RennoroTraining>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            RennoroTraining::class.java,
        ),
        emptySet(),
        "trainings",
    )

    /**
     * 42 is only an initial buffer capacity; the resulting label is 35 characters.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RennoroDetail").append(')')
    }

    override fun fromJson(reader: JsonReader): RennoroDetail {
        var shootingRange: String? = null
        var ortName: String? = null
        var contactName: String? = null
        var contactEmail: String? = null
        var contactPhone: String? = null
        var bulletinUrl: List<LocalizedString>? = null
        var pdfUrl: List<LocalizedString>? = null
        var trainings: List<RennoroTraining>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for a key not in options and leaves that name unread, which is
            // why the -1 branch skips the name first and then its value.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here, while an absent key fails only when the
                    // object is built; if a key repeats, its last value wins.
                    shootingRange = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "shootingRange",
                        "shootingRange",
                        reader,
                    )
                }

                // Optional fields end up null for either a JSON null or a missing key.
                1 -> {
                    ortName = nullableStringAdapter.fromJson(reader)
                }

                2 -> {
                    contactName = nullableStringAdapter.fromJson(reader)
                }

                3 -> {
                    contactEmail = nullableStringAdapter.fromJson(reader)
                }

                4 -> {
                    contactPhone = nullableStringAdapter.fromJson(reader)
                }

                5 -> {
                    bulletinUrl = nullableListOfLocalizedStringAdapter.fromJson(reader)
                }

                6 -> {
                    pdfUrl = nullableListOfLocalizedStringAdapter.fromJson(reader)
                }

                7 -> {
                    trainings = listOfRennoroTrainingAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "trainings",
                        "trainings",
                        reader,
                    )
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"shootingRange":"A","trainings":[]} yields a detail with all six optional
        // fields null and an empty training list; without trainings a missing-property error is
        // thrown instead.
        return RennoroDetail(
            shootingRange = shootingRange ?: throw Util.missingProperty(
                "shootingRange",
                "shootingRange",
                reader,
            ),
            ortName = ortName,
            contactName = contactName,
            contactEmail = contactEmail,
            contactPhone = contactPhone,
            bulletinUrl = bulletinUrl,
            pdfUrl = pdfUrl,
            trainings = trainings ?: throw Util.missingProperty("trainings", "trainings", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: RennoroDetail?) {
        // A null top-level value is rejected; callers that need null support wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("shootingRange")
        stringAdapter.toJson(writer, value.shootingRange)
        // Optional fields go through their adapters even when null, so whether such a key appears
        // depends on the writer's serializeNulls setting.
        writer.name("ortName")
        nullableStringAdapter.toJson(writer, value.ortName)
        writer.name("contactName")
        nullableStringAdapter.toJson(writer, value.contactName)
        writer.name("contactEmail")
        nullableStringAdapter.toJson(writer, value.contactEmail)
        writer.name("contactPhone")
        nullableStringAdapter.toJson(writer, value.contactPhone)
        writer.name("bulletinUrl")
        nullableListOfLocalizedStringAdapter.toJson(writer, value.bulletinUrl)
        writer.name("pdfUrl")
        nullableListOfLocalizedStringAdapter.toJson(writer, value.pdfUrl)
        writer.name("trainings")
        listOfRennoroTrainingAdapter.toJson(writer, value.trainings)
        writer.endObject()
    }
}
