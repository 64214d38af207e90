/*
 * Converts a ServiceAlert to and from a JSON object with the keys id, header, info, trouble and
 * text. A Moshi String adapter handles id and header, a Boolean adapter handles both flags, and a
 * nullable String adapter handles text. fromJson collects the fields in any order. It then builds
 * the object with the plain constructor when both flags were read; otherwise it uses a defaults
 * constructor, found by reflection and driven by a bit mask. That constructor is cached after its
 * first lookup and reused on later calls.
 */
package ch.ubique.priratec.sdk.core.model

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class ServiceAlertJsonAdapter(moshi: Moshi) : JsonAdapter<ServiceAlert>() {
    /**
     * selectName returns each name's position in this list, so the when branches below depend on
     * this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "header", "info", "trouble", "text")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "info")

    private val textAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "text")

    /**
     * Volatile, so a constructor cached by one thread is visible to other threads; two threads
     * racing on the first lookup both store an equivalent constructor.
     */
    @Volatile
    private var cachedConstructor: Constructor<ServiceAlert>? = null

    /**
     * 34 is the exact length of "GeneratedJsonAdapter(ServiceAlert)": 21 + 12 + 1.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ServiceAlert").append(')')
    }

    override fun fromJson(reader: JsonReader): ServiceAlert {
        reader.beginObject()
        var id: String? = null
        var header: String? = null
        // False is only a placeholder: when a flag is missing, its mask bit stays set and the
        // constructor uses the Kotlin default instead of this value.
        var info: Boolean? = false
        var trouble: Boolean? = false
        var text: String? = null
        // All bits set means every parameter falls back to its default; reading info clears bit 2
        // and reading trouble clears bit 3, matching their parameter positions.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for id or header throws right away, while an absent key is
                // only caught after the loop.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> header = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("header_", "header", reader)
                2 -> {
                    info = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "info", "info",
                        reader
                    )
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    trouble = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "trouble",
                        "trouble",
                        reader
                    )
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                // The text adapter accepts null, so an explicit null simply leaves text null.
                4 -> text = textAdapter.fromJson(reader)
                -1 -> {
                    // For an unknown key, both the name and its value are skipped so the reader
                    // stays aligned on the next pair.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both "info" and "trouble" were present, so no default values are needed
        if (mask == -13) {
            return ServiceAlert(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                header = header ?: throw Util.missingProperty("header_",
                    "header"
                ,
                    reader
                ),
                info = info!!,
                trouble = trouble!!,
                text = text
            )
        } else {
            val localConstructor: Constructor<ServiceAlert>? =
                this.cachedConstructor
            // Kotlin's synthetic defaults constructor takes the five properties, then the Int
            // mask, then a DefaultConstructorMarker slot, which is passed null.
            @Suppress("UNCHECKED_CAST")
            return ((if (localConstructor != null) {
                localConstructor
            } else {
                val constructorParameters = arrayOf<Class<*>?>(
                    String::class.java,
                    String::class.java,
                    Boolean::class.java,
                    Boolean::class.java,
                    String::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                ServiceAlert::class.java.getDeclaredConstructor(*constructorParameters).also {
                    cachedConstructor = it
                }
            }).newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                header ?: throw Util.missingProperty("header_",
                    "header"
                ,
                    reader
                ),
                info,
                trouble,
                text,
                mask,
                null
            ))
        }
    }

    /**
     * Null is rejected here; callers that need null support wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ServiceAlert?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("header")
        stringAdapter.toJson(writer, value_.header)
        writer.name("info")
        booleanAdapter.toJson(writer, value_.info)
        writer.name("trouble")
        booleanAdapter.toJson(writer, value_.trouble)
        // Text is written even when null; whether the key then appears depends on the writer's
        // serializeNulls setting.
        writer.name("text")
        textAdapter.toJson(writer, value_.text)
        writer.endObject()
    }
}
