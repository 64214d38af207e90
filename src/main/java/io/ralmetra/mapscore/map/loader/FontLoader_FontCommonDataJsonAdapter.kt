/*
 * Converts between JSON objects and FontLoader.FontCommonData in both directions for Moshi.
 * fromJson reads the keys in any order into nullable locals and records in mask0 whether kernings
 * appeared. After the object closes, that mask chooses between the ordinary constructor and a
 * cached reflective default-argument constructor. The ten Int properties are required, while
 * kernings is optional. toJson writes every property back through the same two delegate adapters.
 */
package io.ralmetra.mapscore.map.loader

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FontLoader_FontCommonDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FontLoader.FontCommonData>() {
    /**
     * selectName returns positions in this list, so lineHeight is 0 and kernings is 10. Both the
     * when branches and the mask bit for kernings depend on that numbering.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lineHeight", "base", "scaleW",
        "scaleH", "pages", "packed", "alphaChnl", "redChnl", "blueChnl", "greenChnl", "kernings")

    /**
     * Reused for all ten Int properties in both directions, although it was requested under the
     * name lineHeight.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "lineHeight")

    /**
     * Its result is not null-checked in fromJson, so a JSON null for kernings is accepted and
     * passed on as null.
     */
    private val kerningsAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java,
        Int::class.javaObjectType), emptySet(), "kernings")

    /**
     * Set on the first object without kernings and reused afterwards. Racing threads may both look
     * it up, and either result is kept.
     */
    @Volatile
    private var constructor: Constructor<FontLoader.FontCommonData>? = null

    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("FontLoader.FontCommonData").append(')') }

    /**
     * An Int key holding JSON null throws unexpectedNull as soon as it is read, while a missing
     * Int key throws missingProperty after endObject. Only kernings may be absent. Repeated keys
     * keep the last value.
     */
    override fun fromJson(reader: JsonReader): FontLoader.FontCommonData {
        var lineHeight: Int? = null
        var base: Int? = null
        var scaleW: Int? = null
        var scaleH: Int? = null
        var pages: Int? = null
        var packed: Int? = null
        var alphaChnl: Int? = null
        var redChnl: Int? = null
        var blueChnl: Int? = null
        var greenChnl: Int? = null
        var kernings: List<Int>? = null
        // All bits start set and only bit 10, the position of kernings, is ever cleared. After the
        // loop, mask0 is therefore -1 when kernings was absent and 0xfffffbff when it was seen.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed together with their whole value, so extra fields
                    // are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    lineHeight = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lineHeight",
                        "lineHeight", reader)}
                1 -> {
                    base = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("base", "base",
                        reader)}
                2 -> {
                    scaleW = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scaleW",
                        "scaleW", reader)}
                3 -> {
                    scaleH = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scaleH",
                        "scaleH", reader)}
                4 -> {
                    pages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pages", "pages",
                        reader)}
                5 -> {
                    packed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packed", "packed",
                        reader)}
                6 -> {
                    alphaChnl = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("alphaChnl",
                        "alphaChnl", reader)}
                7 -> {
                    redChnl = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("redChnl",
                        "redChnl", reader)
                }
                8 -> {
                    blueChnl = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("blueChnl",
                        "blueChnl", reader)
                }
                9 -> {
                    greenChnl = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("greenChnl",
                        "greenChnl", reader)
                }
                10 -> {
                    // Presence, not value, clears the bit: {"kernings": null} and {"kernings": [1,
                    // 2]} both give -1 and 0xfffffbff = 0xfffffbff.
                    kernings = kerningsAdapter.fromJson(reader)

                    // $mask = $mask and (1 shl 10).inv()
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
            }        }
        reader.endObject()
        // True only when kernings was read, so every argument is known and the ordinary
        // constructor runs without reflection.
        if (mask0 == 0xfffffbff.toInt()) {
            // Checked in declaration order, so with both base and pages missing the error names
            // base.
            if (lineHeight == null) {
                throw Util.missingProperty("lineHeight", "lineHeight", reader)
            }
            if (base == null) {
                throw Util.missingProperty("base", "base", reader)
            }
            if (scaleW == null) {
                throw Util.missingProperty("scaleW", "scaleW", reader)
            }
            if (scaleH == null) {
                throw Util.missingProperty("scaleH", "scaleH", reader)
            }
            if (pages == null) {
                throw Util.missingProperty("pages", "pages", reader)
            }
            if (packed == null) {
                throw Util.missingProperty("packed", "packed", reader)
            }
            if (alphaChnl == null) {
                throw Util.missingProperty("alphaChnl", "alphaChnl", reader)
            }
            if (redChnl == null) {
                throw Util.missingProperty("redChnl", "redChnl", reader)
            }
            if (blueChnl == null) {
                throw Util.missingProperty("blueChnl", "blueChnl", reader)
            }
            if (greenChnl == null) {
                throw Util.missingProperty("greenChnl", "greenChnl", reader)
            }
            return FontLoader.FontCommonData(
                lineHeight = lineHeight,
                base = base,
                scaleW = scaleW,
                scaleH = scaleH,
                pages = pages,
                packed = packed,
                alphaChnl = alphaChnl,
                redChnl = redChnl,
                blueChnl = blueChnl,
                greenChnl = greenChnl,
                kernings = kernings
            )
        } else {
            // Reached only when kernings never appeared. It finds the Kotlin default-argument
            // constructor, which takes the eleven parameters plus an Int bitmask and the
            // DefaultConstructorMarker, and stores it in constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructor ?:
            FontLoader.FontCommonData::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructor = it }
            // With mask0 still -1, bit 10 makes the constructor use the declared default for
            // kernings instead of the null passed here. The ten Int arguments stay mandatory.
            return localConstructor.newInstance(
                lineHeight ?: throw Util.missingProperty("lineHeight", "lineHeight", reader),
                base ?: throw Util.missingProperty("base", "base", reader),
                scaleW ?: throw Util.missingProperty("scaleW", "scaleW", reader),
                scaleH ?: throw Util.missingProperty("scaleH", "scaleH", reader),
                pages ?: throw Util.missingProperty("pages", "pages", reader),
                packed ?: throw Util.missingProperty("packed", "packed", reader),
                alphaChnl ?: throw Util.missingProperty("alphaChnl", "alphaChnl", reader),
                redChnl ?: throw Util.missingProperty("redChnl", "redChnl", reader),
                blueChnl ?: throw Util.missingProperty("blueChnl", "blueChnl", reader),
                greenChnl ?: throw Util.missingProperty("greenChnl", "greenChnl", reader),
                kernings,
                mask0,
                /* DefaultConstructorMarker */null
            )
        }
    }

    /**
     * Refuses null up front instead of writing JSON null; callers that need JSON null wrap this
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: FontLoader.FontCommonData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Writes all eleven keys in options order, whatever order the input had; kernings goes
        // through kerningsAdapter even when it is null.
        writer.beginObject()
        writer.name("lineHeight")
        intAdapter.toJson(writer, value_.lineHeight)

        writer.name("base")
        intAdapter.toJson(writer, value_.base)

        writer.name("scaleW")
        intAdapter.toJson(writer, value_.scaleW)

        writer.name("scaleH")
        intAdapter.toJson(writer, value_.scaleH)

        writer.name("pages")
        intAdapter.toJson(writer, value_.pages)

        writer.name("packed")
        intAdapter.toJson(writer, value_.packed)

        writer.name("alphaChnl")
        intAdapter.toJson(writer, value_.alphaChnl)

        writer.name("redChnl")
        intAdapter.toJson(writer, value_.redChnl)

        writer.name("blueChnl")
        intAdapter.toJson(writer, value_.blueChnl)

        writer.name("greenChnl")
        intAdapter.toJson(writer, value_.greenChnl)

        writer.name("kernings")
        kerningsAdapter.toJson(writer, value_.kernings)

        writer.endObject()
    }
}
