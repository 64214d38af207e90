/*
 * Reads and writes Config as a JSON object whose only key, messages, holds a list of Message
 * handled by a list adapter obtained from Moshi. Unknown keys are skipped while reading.
 */
package ch.admin.swisstopo.net.model

import ch.admin.swisstopo.home.Message
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Config>() {
    private val options: JsonReader.Options = JsonReader.Options.of("messages")

    private val messagesAdapter: JsonAdapter<List<Message>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, Message::class.java),
            emptySet(), "messages")

    override fun fromJson(reader: JsonReader): Config {
        reader.beginObject()
        var messages: List<Message>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> messages = messagesAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("messages", "messages", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // messages is required: an absent key throws through Util.missingProperty and an explicit
        // null throws through Util.unexpectedNull, both before a Config is built.
        return Config(
                messages = messages ?: throw Util.missingProperty("messages", "messages", reader)
        )
    }

    /**
     * Null values are rejected here; wrapping the adapter with nullSafe() makes null serialize as
     * JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: Config?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("messages")
        messagesAdapter.toJson(writer, value_.messages)
        writer.endObject()
    }

    override fun toString(): String {
        // 28 is the length of "GeneratedJsonAdapter(Config)": 21 + 6 + 1.
        return buildString(28) {
            append("GeneratedJsonAdapter(")
            append("Config")
            append(')')
        }
    }
}
