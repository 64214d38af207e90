/*
 * Converts IntermediateSection values to and from JSON objects keyed "from", "to", "type" and
 * "line". The Checkpoint adapter from Moshi handles from and to, and the String adapter handles
 * type and line. fromJson fills a local for each key in whatever order the keys arrive, then
 * builds the section once the object closes. toJson writes all four keys in a fixed order.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.`internal`.Util

public class IntermediateSectionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<IntermediateSection>() {
    /**
     * The position of each name here is the index that the when branches in fromJson match on, so
     * reordering these names changes which field each key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("from", "to", "type", "line")

    private val checkpointAdapter: JsonAdapter<Checkpoint> = moshi.adapter(Checkpoint::class.java, emptySet(), "from")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    public override fun fromJson(reader: JsonReader): IntermediateSection {
        reader.beginObject()
        var from: Checkpoint? = null
        var to: Checkpoint? = null
        var type: String? = null
        var line: String? = null
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for an unlisted key, whose name
            // and value are skipped. A repeated key keeps the last value read.
            when (reader.selectName(options)) {
                -1 ->  {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails here at once, while a key that never appears is
                // caught only after the loop by missingProperty.
                0 -> from = checkpointAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from", "from", reader)
                1 -> to = checkpointAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to", reader)
                2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                3 -> line = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("line", "line", reader)
                else -> Unit
            }
        }
        reader.endObject()
        return IntermediateSection(
            from = from ?: throw Util.missingProperty("from", "from", reader),
            to = to ?: throw Util.missingProperty("to", "to", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            line = line ?: throw Util.missingProperty("line", "line", reader)
        )
    }

    /**
     * Null input throws instead of writing JSON null; nullSafe() adds null handling.
     */
    public override fun toJson(writer: JsonWriter, value_: IntermediateSection?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("from")
        checkpointAdapter.toJson(writer, value_.from)
        writer.name("to")
        checkpointAdapter.toJson(writer, value_.to)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("line")
        stringAdapter.toJson(writer, value_.line)
        writer.endObject()
    }

    /**
     * A capacity of 41 matches the label's length, 21 + 19 + 1 characters.
     */
    public override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("IntermediateSection").append(')')
    }
}
