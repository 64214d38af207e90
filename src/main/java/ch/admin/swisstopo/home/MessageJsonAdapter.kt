/*
 * Converts Message to and from JSON with Moshi, reading the seven known names and skipping any
 * others. fromJson collects each property into a nullable local, rejects null or absent required
 * properties, and tracks in a bit mask whether url and urlTitle were seen. When both were seen, it
 * calls the primary constructor. Otherwise it invokes the synthetic defaults constructor by
 * reflection so the missing ones take their declared defaults, caching that constructor across
 * calls. toJson writes every property back in a fixed order.
 */
package ch.admin.swisstopo.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import home.Level
import java.lang.reflect.Constructor

class MessageJsonAdapter(moshi: Moshi) : JsonAdapter<Message>() {
    @Volatile
    private var constructorRef: Constructor<Message>? = null

    /**
     * The position of each name here is the index selectName returns, matching the when branches 0
     * to 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "level",
        "title", "content", "url", "urlTitle", "isDismissible"
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val levelAdapter: JsonAdapter<Level> = moshi.adapter(Level::class.java, emptySet(), "level")
    private val stringMapAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "title")
    /**
     * This has the same map type as stringMapAdapter and differs only in use: a null result here
     * is kept, while title and content throw on null.
     */
    private val nullableStringMapAdapter: JsonAdapter<Map<String, String>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "url")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isDismissible")

    /**
     * 29 is the exact length of GeneratedJsonAdapter(Message).
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Message").append(')') }

    override fun fromJson(reader: JsonReader): Message {
        var id: Int? = null
        var level: Level? = null
        var title: Map<String, String>? = null
        var content: Map<String, String>? = null
        var url: Map<String, String>? = null
        var urlTitle: Map<String, String>? = null
        var isDismissible: Boolean? = null
        // All bits start set; bit 4 (0x10) stands for url and bit 5 (0x20) for urlTitle, matching
        // their parameter positions, and a bit is cleared once that name is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names not in options are skipped together with their value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required property throws here, while an absent
                    // one throws later as missing.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    level = levelAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("level", "level", reader)
                }
                2 -> {
                    title = stringMapAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("title", "title", reader)
                }
                3 -> {
                    content = stringMapAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("content", "content", reader)
                }
                4 -> {
                    url = nullableStringMapAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // counts as given rather than defaulted.
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    urlTitle = nullableStringMapAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    isDismissible = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isDismissible", "isDismissible", reader)
                }
            }
        }
        reader.endObject()
        // 0xffffffcf is all bits except 0x30, reached only when both url and urlTitle appeared;
        // e.g. JSON with url but no urlTitle leaves mask0 at 0xffffffef and takes the reflective
        // path.
        if (mask0 == 0xffffffcf.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            id = id ?: throw Util.missingProperty("id", "id", reader)
            level = level ?: throw Util.missingProperty("level", "level", reader)
            title = title ?: throw Util.missingProperty("title", "title", reader)
            content = content ?: throw Util.missingProperty("content", "content", reader)
            isDismissible = isDismissible ?: throw Util.missingProperty("isDismissible", "isDismissible", reader)
            return Message(
                id,
                level,
                title,
                content,
                url,
                urlTitle,
                isDismissible
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            var constructor = this.constructorRef
            // The lookup runs once per adapter; the parameter list is the seven property types,
            // then the int mask and the marker class that Kotlin's synthetic defaults constructor
            // takes.
            if (constructor == null) {
                constructor = Message::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, Level::class.java, Map::class.java, Map::class.java, Map::class.java, Map::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructor
            }
            id = id ?: throw Util.missingProperty("id", "id", reader)
            level = level ?: throw Util.missingProperty("level", "level", reader)
            title = title ?: throw Util.missingProperty("title", "title", reader)
            content = content ?: throw Util.missingProperty("content", "content", reader)
            isDismissible = isDismissible ?: throw Util.missingProperty("isDismissible", "isDismissible", reader)
            return constructor.newInstance(
                id,
                level,
                title,
                content,
                url,
                urlTitle,
                isDismissible,
                mask0,
                /* DefaultConstructorMarker */ null) as Message
        }
    }

    /**
     * Every property name is written, including url and urlTitle whatever their value, in the same
     * order as the constructor parameters.
     */
    override fun toJson(writer: JsonWriter, value: Message?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("level")
        levelAdapter.toJson(writer, value.level)
        writer.name("title")
        stringMapAdapter.toJson(writer, value.title)
        writer.name("content")
        stringMapAdapter.toJson(writer, value.content)
        writer.name("url")
        nullableStringMapAdapter.toJson(writer, value.url)
        writer.name("urlTitle")
        nullableStringMapAdapter.toJson(writer, value.urlTitle)
        writer.name("isDismissible")
        booleanAdapter.toJson(writer, value.isDismissible)
        writer.endObject()
    }
}
