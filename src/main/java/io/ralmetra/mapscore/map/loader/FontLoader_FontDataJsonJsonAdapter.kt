/*
 * Converts between JSON objects and FontLoader.FontDataJson by delegating each of its five
 * properties to an adapter Moshi resolves for that property's type. fromJson reads keys in any
 * order into local variables and skips unknown ones. It builds the object only when all five were
 * present and non-null. toJson writes the five properties back in a fixed order through the same
 * delegates.
 */
package io.ralmetra.mapscore.map.loader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FontLoader_FontDataJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FontLoader.FontDataJson>() {
    /**
     * Positions here drive the when in fromJson: chars is 0 and distanceField is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("chars", "pages", "info",
        "common", "distanceField")

    /**
     * Each element of chars is read with whatever adapter Moshi resolves for FontGlyphJsonData, so
     * glyph-level checks happen inside that adapter before this one receives the list.
     */
    private val charsAdapter: JsonAdapter<List<FontLoader.FontGlyphJsonData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            FontLoader.FontGlyphJsonData::class.java), emptySet(), "chars")

    private val pagesAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(
        List::class.java, String::class.java), emptySet(), "pages")

    private val infoAdapter: JsonAdapter<FontLoader.FontInfoData> = moshi.adapter(
        FontLoader.FontInfoData::class.java, emptySet(), "info")

    /**
     * Each nested adapter is resolved once, when this adapter is constructed, and reused for every
     * read and write.
     */
    private val commonAdapter: JsonAdapter<FontLoader.FontCommonData> = moshi.adapter(
        FontLoader.FontCommonData::class.java, emptySet(), "common")

    private val distanceFieldAdapter: JsonAdapter<FontLoader.DistanceFieldData> =
        moshi.adapter(FontLoader.DistanceFieldData::class.java, emptySet(), "distanceField")

    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("FontLoader.FontDataJson").append(')') }

    /**
     * There is no default-argument path here because every property is required. Absence throws
     * missingProperty and an explicit null throws unexpectedNull. A repeated key overwrites the
     * earlier value, after its nested value has been fully parsed.
     */
    override fun fromJson(reader: JsonReader): FontLoader.FontDataJson {
        var chars: List<FontLoader.FontGlyphJsonData>? = null
        var pages: List<String>? = null
        var info: FontLoader.FontInfoData? = null
        var common: FontLoader.FontCommonData? = null
        var distanceField: FontLoader.DistanceFieldData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed with their entire value, so the loop stays aligned
                    // on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    chars = charsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chars",
                        "chars", reader)}
                1 -> {
                    pages = pagesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pages",
                        "pages", reader)}
                2 -> {
                    info = infoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("info", "info",
                        reader)}
                3 -> {
                    common = commonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("common",
                        "common", reader)}
                4 -> {
                    distanceField = distanceFieldAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "distanceField", "distanceField", reader)}
            }        }
        reader.endObject()
        // Example: an object with chars, pages, info and common but no distanceField parses all
        // four nested values and only then throws missingProperty for distanceField.
        return FontLoader.FontDataJson(
            chars =
            chars
                ?: throw Util.missingProperty("chars", "chars", reader),
            pages =
            pages
                ?: throw Util.missingProperty("pages", "pages", reader),
            info =
            info
                ?: throw Util.missingProperty("info", "info", reader),
            common =
            common
                ?: throw Util.missingProperty("common", "common", reader),
            distanceField =
            distanceField
                ?: throw Util.missingProperty("distanceField", "distanceField", reader)
        )
    }

    /**
     * Refuses null up front. Key order in the output is fixed regardless of input order.
     */
    override fun toJson(writer: JsonWriter, value_: FontLoader.FontDataJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("chars")
        charsAdapter.toJson(writer, value_.chars)

        writer.name("pages")
        pagesAdapter.toJson(writer, value_.pages)

        writer.name("info")
        infoAdapter.toJson(writer, value_.info)

        writer.name("common")
        commonAdapter.toJson(writer, value_.common)

        writer.name("distanceField")
        distanceFieldAdapter.toJson(writer, value_.distanceField)

        writer.endObject()
    }
}
