/*
 * Converts between JSON objects and FontLoader.FontGlyphJsonData, one glyph record with ten
 * integer properties and a string char. fromJson reads the keys in any order into nullable locals
 * and ignores unknown keys. It constructs the record only after the object closes and all eleven
 * keys were found with non-null values. toJson writes all eleven properties back in options order
 * through the same two delegate adapters.
 */
package io.ralmetra.mapscore.map.loader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FontLoader_FontGlyphJsonDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FontLoader.FontGlyphJsonData>() {
    /**
     * selectName returns positions in this list, so id is 0, char is 2 and y is 10. Inserting a
     * key shifts every later branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "index", "char", "width",
        "height", "xoffset", "yoffset", "xadvance", "chnl", "x", "y")

    /**
     * Shared by all ten Int properties for reading and writing, even though it was requested under
     * the name id.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "id")

    /**
     * Used only for char, which is read as a JSON string of any length; nothing here checks that
     * it holds a single character.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "char")

    override fun toString(): String = buildString(50) {
            append("GeneratedJsonAdapter(").append("FontLoader.FontGlyphJsonData").append(')') }

    /**
     * Errors come in two stages: an explicit JSON null throws unexpectedNull as soon as it is
     * read, while an absent key throws missingProperty only after endObject. Duplicate keys keep
     * the last value.
     */
    override fun fromJson(reader: JsonReader): FontLoader.FontGlyphJsonData {
        var id: Int? = null
        var index: Int? = null
        var char: String? = null
        var width: Int? = null
        var height: Int? = null
        var xoffset: Int? = null
        var yoffset: Int? = null
        var xadvance: Int? = null
        var chnl: Int? = null
        var x: Int? = null
        var y: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised keys and their full values are skipped, so extra fields in the
                    // input do not cause an error.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Values that are not whole numbers within Int range make intAdapter throw
                    // rather than round or truncate.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)}
                1 -> {
                    index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index",
                        "index", reader)}
                2 -> {
                    char = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("char",
                        "char", reader)}
                3 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                        "width", reader)}
                4 -> {
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                        "height", reader)}
                5 -> {
                    xoffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("xoffset",
                        "xoffset", reader)}
                6 -> {
                    yoffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("yoffset",
                        "yoffset", reader)}
                7 -> {
                    xadvance = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("xadvance",
                        "xadvance", reader)}
                8 -> {
                    chnl = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chnl", "chnl",
                        reader)}
                9 -> {
                    x = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)}
                10 -> {
                    y = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)}
            }        }
        reader.endObject()
        // Missing keys are checked in argument order, so with both width and y absent the error
        // names width.
        return FontLoader.FontGlyphJsonData(
            id =
            id
                ?: throw Util.missingProperty("id", "id", reader),
            index =
            index
                ?: throw Util.missingProperty("index", "index", reader),
            char =
            char
                ?: throw Util.missingProperty("char", "char", reader),
            width =
            width
                ?: throw Util.missingProperty("width", "width", reader),
            height =
            height
                ?: throw Util.missingProperty("height", "height", reader),
            xoffset =
            xoffset
                ?: throw Util.missingProperty("xoffset", "xoffset", reader),
            yoffset =
            yoffset
                ?: throw Util.missingProperty("yoffset", "yoffset", reader),
            xadvance =
            xadvance
                ?: throw Util.missingProperty("xadvance", "xadvance", reader),
            chnl =
            chnl
                ?: throw Util.missingProperty("chnl", "chnl", reader),
            x =
            x
                ?: throw Util.missingProperty("x", "x", reader),
            y =
            y
                ?: throw Util.missingProperty("y", "y", reader)
        )
    }

    /**
     * Null is refused up front; callers that need JSON null wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: FontLoader.FontGlyphJsonData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Output key order is fixed and matches options, independent of the order in which the
        // glyph was read.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)

        writer.name("index")
        intAdapter.toJson(writer, value_.index)

        writer.name("char")
        stringAdapter.toJson(writer, value_.char)

        writer.name("width")
        intAdapter.toJson(writer, value_.width)

        writer.name("height")
        intAdapter.toJson(writer, value_.height)

        writer.name("xoffset")
        intAdapter.toJson(writer, value_.xoffset)

        writer.name("yoffset")
        intAdapter.toJson(writer, value_.yoffset)

        writer.name("xadvance")
        intAdapter.toJson(writer, value_.xadvance)

        writer.name("chnl")
        intAdapter.toJson(writer, value_.chnl)

        writer.name("x")
        intAdapter.toJson(writer, value_.x)

        writer.name("y")
        intAdapter.toJson(writer, value_.y)

        writer.endObject()
    }
}
