/*
 * Maps Label to and from JSON with three optional string keys. A bit mask tracks which keys were
 * present. If all three keys appear, fromJson uses the primary constructor. Otherwise it calls the
 * synthetic defaults constructor, which is looked up once and cached.
 */
package ch.admin.swisstopo.net.model.location

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LabelJsonAdapter(moshi: Moshi) : JsonAdapter<Label>() {

    private val options: JsonReader.Options = JsonReader.Options.of("title", "subtitle", "type")

    /**
     * One adapter serves all three keys; it accepts JSON null, so no key throws on null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    @Volatile
    private var constructorRef: Constructor<Label>? = null

    override fun fromJson(reader: JsonReader): Label {
        reader.beginObject()
        var title: String? = null
        var subtitle: String? = null
        var type: String? = null
        // A bit still set marks a property missing from the JSON, which then takes its default value
        var mask = -1
        // Bit 0 stands for title, 1 for subtitle and 2 for type, following constructor order.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so the property holds that null
                    // rather than the default.
                    mask = mask and 1.inv()
                }
                1 -> {
                    subtitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    // Unrecognised keys are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All properties were present
        if (mask == -8) {
            return Label(title, subtitle, type)
        }
        // Example: {"title":"A"} leaves the mask at -2, so subtitle and type take their defaults
        // through this constructor.
        val localConstructor: Constructor<Label> = constructorRef
            ?: Label::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // The trailing null fills the marker parameter that the synthetic constructor requires.
        return localConstructor.newInstance(title, subtitle, type, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: Label?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Emits every key, passing null values through to the string adapter.
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value.subtitle)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    /**
     * 27 = length of "GeneratedJsonAdapter(Label)".
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Label").append(')')
    }
}
