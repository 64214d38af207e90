/*
 * Reads and writes RailServiceInfo as JSON, where text, header and type are required and isInfo
 * and isTrouble may be absent. fromJson records in a bit mask which optional keys it read. If both
 * were read, it calls the primary constructor directly. Otherwise it calls Kotlin's
 * default-argument constructor, found by reflection and cached, so any missing flag takes its
 * default. toJson writes all five keys.
 */
package ch.ubique.priratec.sdk.core.model

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.`internal`.Util

import model.NoticeType

public class RailServiceInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RailServiceInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("text", "header", "type", "isInfo",
        "isTrouble")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "text")

    private val typeAdapter: JsonAdapter<NoticeType> = moshi.adapter(NoticeType::class.java, emptySet(), "type")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(),
        "isInfo")

    @Volatile
    private var constructorRef: Constructor<RailServiceInfo>? = null

    public override fun fromJson(reader: JsonReader): RailServiceInfo {
        reader.beginObject()
        var text: String? = null
        var header: String? = null
        var type: NoticeType? = null
        // These false values are only placeholders: when a flag is absent its mask bit stays set,
        // and the constructor applies its own default.
        var isInfo: Boolean? = false
        var isTrouble: Boolean? = false
        // All bits start set, meaning every default applies; reading a flag clears that
        // parameter's bit, bit 3 for isInfo and bit 4 for isTrouble.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 ->  {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
                }
                1 -> {
                    header = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("header_", "header", reader)
                }
                2 -> {
                    type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                }
                3 -> {
                    isInfo = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isInfo", "isInfo",
                            reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    isTrouble = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isTrouble",
                            "isTrouble", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // Clearing bits 0x8 and 0x10 from -1 gives -25, so this branch runs only when both flags
        // were read. For example, if only isInfo is present, mask0 ends at -9 with 0x10 still set,
        // so the reflective path applies the default to isTrouble.
        if (mask0 == -25) {
            return RailServiceInfo(
                text = text ?: throw Util.missingProperty("text", "text", reader),
                header = header ?: throw Util.missingProperty("header_", "header", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                isInfo = isInfo!!,
                isTrouble = isTrouble!!
            )
        }
        // Optional fields were absent: use the synthetic constructor so their defaults apply.
        val localConstructor: Constructor<RailServiceInfo> = this.constructorRef ?:
                RailServiceInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                NoticeType::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The arguments follow the declared parameters, then the mask, then a null marker that
        // fills the constructor's final parameter.
        return localConstructor.newInstance(
            text ?: throw Util.missingProperty("text", "text", reader),
            header ?: throw Util.missingProperty("header_", "header", reader),
            type ?: throw Util.missingProperty("type", "type", reader),
            isInfo,
            isTrouble,
            mask0,
            null
        )
    }

    public override fun toJson(writer: JsonWriter, value_: RailServiceInfo?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("header")
        stringAdapter.toJson(writer, value_.header)
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.name("isInfo")
        booleanAdapter.toJson(writer, value_.isInfo)
        writer.name("isTrouble")
        booleanAdapter.toJson(writer, value_.isTrouble)
        writer.endObject()
    }

    /**
     * A capacity of 37 is 21 + 15 + 1, the label's length.
     */
    public override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("RailServiceInfo").append(')')
    }
}
