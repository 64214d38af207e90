/*
 * Converts LocalizedString objects to and from two-key JSON objects through a String adapter taken
 * from Moshi. Reading keeps the last value for each known key, skips unknown keys and leaves
 * missing keys null. Writing always emits langKey and then text. It throws when asked to write a
 * null object.
 */
package ch.admin.swisstopo.gesperrtewanderwege

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LocalizedStringJsonAdapter(moshi: Moshi) : JsonAdapter<LocalizedString>() {

    /**
     * Index 0 is langKey and 1 is text, matching the when branches in fromJson.
     */
    private val options = JsonReader.Options.of(
        "langKey",
        "text"
    )

    /**
     * One adapter covers both fields because both are nullable strings.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        setOf<Annotation>(),
        "langKey"
    )

    /**
     * For example, {"text":"x","extra":5} yields LocalizedString(null, "x").
     */
    override fun fromJson(reader: JsonReader): LocalizedString? {
        reader.beginObject()
        var langKey : String? = null
        var text : String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> langKey = stringAdapter.fromJson(reader)
                1 -> text = stringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LocalizedString(langKey, text)
    }

    override fun toJson(writer: JsonWriter, value: LocalizedString?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Key order matches options order, so writing and then reading restores both fields.
        writer.beginObject()
        writer.name("langKey")
        stringAdapter.toJson(writer, value.langKey)
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.endObject()
    }

    override fun toString(): String {
        // 37 is the initial capacity: 21 characters of prefix, 15 for LocalizedString and 1 for
        // the closing parenthesis.
        return (37).let { len ->
            StringBuilder(len).apply {
                append("GeneratedJsonAdapter(")
                append("LocalizedString")
                append(')')
            }.toString()
        }
    }

}
