/*
 * Converts PoiMetadata to and from a JSON object with Moshi. fromJson walks the object once,
 * matches each key against a fixed name list and hands each value to one of three child adapters.
 * toJson writes all ten keys in a fixed order through the same adapters. The seven optional fields
 * may stay null, but the three boolean flags are required. A missing key or a JSON null for any
 * flag stops decoding with an exception built by Moshi's Util helpers.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PoiMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<PoiMetadata>() {
    /**
     * selectName returns a name's position in this list, so the order here must match the numbered
     * branches in fromJson.
     */
    private val options = JsonReader.Options.of(
        "copyright", "link", "multilingual", "poi", "source", "backlink", "stand", "showSun",
        "showCoordinates", "showHeight"
    )
    /**
     * The same instance serves all five LocalizedString fields; the trailing name labels the
     * adapter for Moshi's error reporting.
     */
    private val localizedStringAdapter = moshi.adapter<LocalizedString>(
        LocalizedString::class.java,
        emptySet(), "copyright"
    )
    private val stringAdapter = moshi.adapter<String?>(
        String::class.java, emptySet(),
        "multilingual"
    )
    /**
     * The primitive boolean type is requested, so the nullable result is checked against null in
     * fromJson before it reaches the constructor.
     */
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "showSun")

    override fun fromJson(reader: JsonReader): PoiMetadata {
        var copyright: LocalizedString? = null
        var link: LocalizedString? = null
        var multilingual: String? = null
        var poi: LocalizedString? = null
        var source: LocalizedString? = null
        var backlink: LocalizedString? = null
        var stand: String? = null
        // These flags are nullable locals so that, after the loop, a key that never appeared can
        // be told apart from an explicit false.
        var showSun: Boolean? = null
        var showCoordinates: Boolean? = null
        var showHeight: Boolean? = null
        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            // For an unknown key selectName returns -1 without consuming the name, which is why
            // the -1 branch calls skipName before skipValue.
            when (reader.selectName(options)) {
                0 -> copyright = localizedStringAdapter.fromJson(reader)
                1 -> link = localizedStringAdapter.fromJson(reader)
                2 -> multilingual = stringAdapter.fromJson(reader)
                3 -> poi = localizedStringAdapter.fromJson(reader)
                4 -> source = localizedStringAdapter.fromJson(reader)
                5 -> backlink = localizedStringAdapter.fromJson(reader)
                6 -> stand = stringAdapter.fromJson(reader)
                // A JSON null for a flag, such as {"showSun": null}, throws unexpectedNull at once
                // instead of waiting for the missing-property check.
                7 -> showSun = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("showSun", "showSun", reader)
                8 -> showCoordinates = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("showCoordinates", "showCoordinates", reader)
                9 -> showHeight = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("showHeight", "showHeight", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"showSun":true,"showCoordinates":false} arrives here with showHeight still
        // null, so missingProperty is thrown and no PoiMetadata is built.
        return PoiMetadata(
            copyright = copyright,
            link = link,
            multilingual = multilingual,
            poi = poi,
            source = source,
            backlink = backlink,
            stand = stand,
            showSun = showSun ?: throw Util.missingProperty("showSun", "showSun", reader),
            showCoordinates = showCoordinates ?: throw Util.missingProperty(
                "showCoordinates",
                "showCoordinates", reader
            ),
            showHeight = showHeight ?: throw Util.missingProperty("showHeight", "showHeight", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PoiMetadata?) {
        // Null input is rejected; to write a nullable value, callers must wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written even when its value is null, and the null is handed to the child
        // adapter unchanged.
        writer.name("copyright")
        localizedStringAdapter.toJson(writer, value.copyright)
        writer.name("link")
        localizedStringAdapter.toJson(writer, value.link)
        writer.name("multilingual")
        stringAdapter.toJson(writer, value.multilingual)
        writer.name("poi")
        localizedStringAdapter.toJson(writer, value.poi)
        writer.name("source")
        localizedStringAdapter.toJson(writer, value.source)
        writer.name("backlink")
        localizedStringAdapter.toJson(writer, value.backlink)
        writer.name("stand")
        stringAdapter.toJson(writer, value.stand)
        writer.name("showSun")
        booleanAdapter.toJson(writer, value.showSun)
        writer.name("showCoordinates")
        booleanAdapter.toJson(writer, value.showCoordinates)
        writer.name("showHeight")
        booleanAdapter.toJson(writer, value.showHeight)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(" + "PoiMetadata" + ")"
}
